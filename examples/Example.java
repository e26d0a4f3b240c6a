/*
 * Runs the library end to end in one pass, each step feeding only printed output to the next. It
 * registers the crypto provider first, then makes a key pair and certificate. It drives the
 * Repository subclass against a bare repository in a temporary folder, and fetches one local HTTP
 * endpoint first synchronously, then through the queue-based async client. It then encrypts and
 * decrypts a string, streams JSON records through a case-changing rule, and builds a complex
 * object from a path map. The HTTP server stays up until both requests have returned and the async
 * client is shut down.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.function.UnaryOperator;

import javax.crypto.KeyGenerator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jgit.api.Git;

import com.sun.net.httpserver.HttpServer;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.OnDemandComplexObject;
import com.draritra.commons.security.MIDKeyPair;
import com.glide.communications.CertificateUtil;
import com.glide.communications.HTTPRequest;
import com.glide.communications.HTTPResponse;
import com.glide.communications.nio.AsyncHttpResponse;
import com.glide.communications.nio.IAsyncClientSupport;
import com.glide.communications.nio.QueueProducerHttpClient;
import com.glide.kmf.commons.KMFKeyMetadata;
import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.util.transform.KMFTransformerUtil;
import com.glide.kmf.decryption.decrypter.KMFDecrypter;
import com.glide.kmf.decryption.util.KMFDecryptionUtil;
import com.glide.kmf.encryption.encrypter.KMFEncrypterFactory;
import com.glide.path.PathSyntaxType;
import com.glide.sourcecontrol.AGitRepository;
import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.AdapterRule;
import com.glide.transform.adapter.ChangeCaseAdapterRule;
import com.glide.transform.transformer.JsonStreamParserStrategy;
import com.glide.transform.transformer.StreamParserState;

/** A short tour of the library; the README gives the command that runs it. */
public class Example {

	public static void main(String[] args) throws Exception {
		// The caller registers BouncyCastle where the library asks for "BC".
		Security.addProvider(new BouncyCastleProvider());

		KeyPair keyPair = MIDKeyPair.generate();
		X509Certificate cert = MIDKeyPair.makeCertificate(keyPair, "CN=mid1,O=example");
		System.out.println("certificate CN: " + CertificateUtil.getCertificateCN(cert));
		System.out.println("public key: " + MIDKeyPair.encodePublicKey(keyPair.getPublic()));

		// Source control: the caller subclasses AGitRepository; here the remote is a local bare repository.
		Path tmp = Files.createTempDirectory("example");
		File remote = tmp.resolve("remote.git").toFile();
		// Only the bare directory on disk is needed, so the Git handle is closed at once.
		Git.init().setBare(true).setDirectory(remote).call().close();
		Repository repo = new Repository("file://" + remote, tmp.resolve("work").toFile());
		repo.loadGit();
		// Files.writeString does not create folders, so the work folder must already exist here.
		Files.writeString(tmp.resolve("work/readme.txt"), "hello");
		repo.addAll();
		// The commit id that commit returns is shortened only for printing.
		System.out.println("commit: " + repo.abbreviateCommitId(repo.commit("first")));
		repo.push(false, "master");
		repo.checkout("feature", false);
		System.out.println("branch: " + repo.getCurrentBranch());

		// HTTP: a GET against a local server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request to /hello gets the same fixed body, and closing the exchange ends the
		// response.
		server.createContext("/hello", exchange -> {
			byte[] body = "hello from the server".getBytes();
			// Headers must be sent before the body is written; giving the exact length (21 bytes
			// for this text) lets the client know where the body ends.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Port 0 in the bind address lets the system pick a free port, so the URLs below read the
		// bound port back from the server.
		server.start();
		HTTPRequest request = new HTTPRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/hello");
		HTTPResponse response = request.get();
		System.out.println("GET: " + response.getStatusCode() + " " + response.getBody());

		// Asynchronous HTTP: the caller hands in its thread factory and result transformation; results come on a queue.
		QueueProducerHttpClient async = QueueProducerHttpClient.get(new IAsyncClientSupport() {
			// The async client starts its worker threads from this factory.
			public ThreadFactory getThreadFactory() {
				return Executors.defaultThreadFactory();
			}

			// The identity transformation puts responses on the queue unchanged.
			public UnaryOperator<AsyncHttpResponse> getResponseTransformation() {
				return UnaryOperator.identity();
			}
		});
		// Responses arrive on this queue rather than as a return value, so the caller needs a
		// queue it can block on.
		BlockingQueue<AsyncHttpResponse> results = new LinkedBlockingQueue<>();
		// The token "request-1" travels with the request and comes back through getToken, which
		// lets a caller tell responses apart on a shared queue.
		async.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/hello"), results, "request-1");
		// take blocks until the response is on the queue.
		AsyncHttpResponse result = results.take();
		System.out.println("async GET " + result.getToken() + ": " + EntityUtils.toString(result.getResponse().getEntity()));
		// The client is shut down before the server stops, after its one response has been taken.
		async.shutdown();
		server.stop(0);

		// Key-managed encryption: wrap an AES key, encrypt a string, decrypt it with the caller's key source.
		KMFKeyWrapper aesKey = new KMFKeyWrapper(KeyGenerator.getInstance("AES").generateKey().getEncoded(),
				new KMFKeyMetadata("AES", "GCM", "", "SHA256", 256, "key-1", 3, "example"));
		// The encrypter and the decrypter get the same tag map, so both sides mark and find
		// encrypted text the same way.
		KMFTagMap tags = new KMFTagMap("<<KMF|", "|KMF>>");
		String encrypted = KMFTransformerUtil.transform("a secret", KMFEncrypterFactory.getSymmetricEncrypter(aesKey, tags));
		System.out.println("encrypted: " + encrypted);
		// The key source returns the same wrapper for every key id, so the decrypter always finds
		// the key that encrypted the text.
		System.out.println("decrypted: " + KMFDecryptionUtil.decrypt(encrypted, new KMFDecrypter(id -> Optional.of(aesKey), tags)));

		// Transform: stream the records under $.result, upper-casing each through an adapter rule.
		String json = "{\"result\": [\"alpha\", \"beta\"]}";
		// The path "$.result" selects the array whose elements come back one by one as records.
		JsonStreamParserStrategy records = new JsonStreamParserStrategy(
				Channels.newChannel(new ByteArrayInputStream(json.getBytes())), "$.result");
		// The rule gets id "1", name "upper", and a case_type setting of toUpper.
		AdapterRule upper = new ChangeCaseAdapterRule("1", "upper", Map.of("case_type", "toUpper"));
		// getNextObject can return null before the stream reports finished, so the loop tests the
		// state and skips null records.
		while (records.getStreamState() != StreamParserState.STREAM_PARSER_FINISHED) {
			String record = records.getNextObject();
			if (record != null) {
				System.out.println("record: " + upper.evaluate(new ConverterResult(null, record, Map.of())));
			}
		}

		// Complex objects: build one from a path map and print its data JSON.
		ComplexObject order = new OnDemandComplexObject().createComplexObject(
				Map.of("customer.name", "Ada", "items[0].sku", "A-1", "items[1].sku", "B-2"), PathSyntaxType.NODEPATH);
		// The map keys are node paths, so "items[0].sku" and "items[1].sku" fill two elements of
		// one list.
		System.out.println("complex object: " + order.toDataJson().getJson());
	}

	/** The caller's subclass of AGitRepository: progress hooks do nothing, the root folder is fixed. */
	static class Repository extends AGitRepository {
		/**
		 * The folder that getOrCreateRepoRootFolder hands back.
		 */
		private final File fRoot;

		Repository(String url, File root) {
			super(url, "example", "admin", "");
			fRoot = root;
		}

		protected void getTrackerByName(String msg) {
		}

		protected void updateResult(String key, HashMap<String, String> result) {
		}

		protected void success(String a, String b) {
		}

		protected void updateDetailMessage(String a, String b) {
		}

		protected void setMaxProgressValue(String a, int i) {
		}

		protected void updateProgressValue(String a, int i) {
		}

		protected File getOrCreateRepoRootFolder() {
			// Only the parent folders are made here; the root folder itself is returned as given.
			fRoot.getParentFile().mkdirs();
			return fRoot;
		}

		protected String format(String format, String... args) {
			// MessageFormat treats a single quote as a quoting mark, so quotes are doubled first
			// to keep them literal: "don't {0}" with argument x becomes "don''t {0}" and then
			// prints as "don't x".
			return MessageFormat.format(format.replace("'", "''"), (Object[]) args);
		}

		public File getBundleFileForInit() {
			return null;
		}

		public File getBundleFileForBundle() {
			return null;
		}

		protected Git cloneGitFromBundle(File gitDir) {
			throw new UnsupportedOperationException("this example clones from the remote");
		}
	}
}
