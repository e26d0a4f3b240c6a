package com.glideapp.ecc;

import java.time.Duration;

public interface IECC {
	/** How long a MID key pair certificate is valid. */
	Duration KEYPAIR_CERTIFICATE_LIFESPAN = Duration.ofDays(365);
}
