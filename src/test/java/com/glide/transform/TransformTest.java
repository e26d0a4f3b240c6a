/*
 * Exercises the transform library through its public classes: adapter rules are run on a
 * ConverterResult that wraps a value and a parameter map, transformer rules are built and checked
 * for path cleanup and composite detection, and the streaming JSON parser is driven over in-memory
 * channels until it reports STREAM_PARSER_FINISHED. The channel helper hands out bytes in small
 * chunks, so records, strings and multi-byte characters straddle read boundaries. A second parser
 * can share a parent stream to pick out an element outside the record array. JsonQueryStrategy is
 * checked for scalar, object and list results.
 */
package com.glide.transform;

import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_FINISHED;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.glide.transform.adapter.AdapterRule;
import com.glide.transform.adapter.AdapterRuleType;
import com.glide.transform.adapter.ChangeCaseAdapterRule;
import com.glide.transform.adapter.ConcatAdapterRule;
import com.glide.transform.adapter.ConditionalAdapterRule;
import com.glide.transform.adapter.DateTimeCalculationAdapterRule;
import com.glide.transform.adapter.DateToStringAdapterRule;
import com.glide.transform.adapter.ListProducingAdapterRule;
import com.glide.transform.adapter.exceptions.AdapterRuleException;
import com.glide.transform.transformer.JsonQueryStrategy;
import com.glide.transform.transformer.JsonStreamParserStrategy;
import com.glide.transform.transformer.TransformerRule;
import com.glide.transform.transformer.exceptions.IncompleteStructureException;
import com.glide.transform.transformer.exceptions.InvalidPathException;
import com.glide.transform.transformer.exceptions.InvalidPathStructureException;
import com.glide.transform.transformer.exceptions.RecordSizeTooLargeException;

class TransformTest {

	/** A channel over bytes that returns at most chunk bytes per read. */
	static ReadableByteChannel channel(String text, int chunk) {
		// UTF-8 makes each é used below two bytes, so a small chunk size can split a character
		// between reads.
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return new ReadableByteChannel() {
			int pos;
			boolean open = true;

			public int read(ByteBuffer dst) throws IOException {
				// Reading after close fails, as a real channel would, so a parser that reads past
				// its own close shows up here.
				if (!open) {
					throw new IOException("closed");
				}
				// Returning -1 once every byte is handed out is how a ReadableByteChannel signals
				// end of stream.
				if (pos == bytes.length) {
					return -1;
				}
				// The count is capped by chunk, by the room left in dst and by the bytes left: for
				// example, chunk 7 with 100 bytes free and 3 bytes left gives 3.
				int n = Math.min(Math.min(chunk, dst.remaining()), bytes.length - pos);
				dst.put(bytes, pos, n);
				pos += n;
				return n;
			}

			public boolean isOpen() {
				return open;
			}

			public void close() {
				open = false;
			}
		};
	}

	/**
	 * Wraps the value with no transformer rule and the given params, which is the input shape a
	 * rule evaluates, and returns whatever evaluate yields.
	 */
	static Object apply(AdapterRule rule, Object value, Map<String, Object> params) throws AdapterRuleException {
		return rule.evaluate(new ConverterResult(null, value, params));
	}

	@Test
	void adapterRules() throws Exception {
		assertEquals("ABC", apply(new ChangeCaseAdapterRule("1", "up", Map.of("case_type", "toUpper")), "aBc", Map.of()));
		assertEquals("abc", apply(new ChangeCaseAdapterRule("1", "low", Map.of("case_type", "toLower")), "aBc", Map.of()));
		// A non-string input is expected to fail rather than be converted.
		assertThrows(AdapterRuleException.class,
				() -> apply(new ChangeCaseAdapterRule("1", "up", Map.of("case_type", "toUpper")), 5, Map.of()));
		// With no case_type entry the value comes back unchanged.
		assertEquals("aBc", apply(new ChangeCaseAdapterRule("1", "none", Map.of()), "aBc", Map.of()));

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// With NULL_OVERRIDE and a custom_format, the string is expected to be parsed and rendered
		// again: 2024-03-05 becomes 05/03/2024.
		String custom = (String) apply(new DateToStringAdapterRule("2", "d", Map.of("date_format", "NULL_OVERRIDE", "custom_format", "dd/MM/yyyy")),
				"2024-03-05 10:20:30", Map.of());
		assertEquals("05/03/2024", custom);
		// A Date object is accepted as input as well as a string.
		assertNotNull(apply(new DateToStringAdapterRule("2", "d", Map.of("date_format", "dd-MM-yyyy")), format.parse("2024-03-05 10:20:30"), Map.of()));
		assertThrows(AdapterRuleException.class,
				() -> apply(new DateToStringAdapterRule("2", "d", Map.of("date_format", "dd-MM-yyyy")), "not a date", Map.of()));

		// The duration is written as a date-time counted from the epoch, so 1970-01-01 02:00:00
		// means two hours: 10:20:30 plus two hours gives 12:20:30, and minus two gives 08:20:30.
		assertEquals("2024-03-05 12:20:30", apply(new DateTimeCalculationAdapterRule("3", "add",
				Map.of("operation", "add", "duration", "1970-01-01 02:00:00")), "2024-03-05 10:20:30", Map.of()));
		assertEquals("2024-03-05 08:20:30", apply(new DateTimeCalculationAdapterRule("3", "sub",
				Map.of("operation", "subtract", "duration", "1970-01-01 02:00:00")), "2024-03-05 10:20:30", Map.of()));
		// Without a duration the rule is expected to throw.
		assertThrows(AdapterRuleException.class,
				() -> apply(new DateTimeCalculationAdapterRule("3", "add", Map.of("operation", "add")), "2024-03-05 10:20:30", Map.of()));

		// With the flag false the second argument is the literal suffix; with it true, as in the
		// next rule, it names a params key, and "sep" resolves to "+".
		assertEquals("a-", apply(new ConcatAdapterRule("c", "-", false), "a", Map.of()));
		ConverterResult result = new ConverterResult(null, "a", Map.of("sep", "+"));
		assertEquals("a+", new ConcatAdapterRule("c", "sep", true).evaluate(result));
		// Evaluating also marks the passed-in result as matched, so the caller's object is
		// changed.
		assertTrue(result.isMatched());

		AdapterRule conditional = new ConditionalAdapterRule("flag", new ConcatAdapterRule("c", "!", false));
		// "TRUE" under the condition key runs the inner rule; "no" leaves the value as it was.
		assertEquals("x!", apply(conditional, "x", Map.of("flag", "TRUE")));
		assertEquals("x", apply(conditional, "x", Map.of("flag", "no")));
	}

	@Test
	void transformerRules() {
		AdapterRule upper = new ChangeCaseAdapterRule("1", "up", Map.of("case_type", "toUpper"));
		// Namespace prefixes are stripped from each step, so /ns:root/x:item/@a:id becomes
		// /root/item/@id.
		TransformerRule rule = TransformerRule.createRule("sym", "/ns:root/x:item/@a:id", upper);
		assertEquals("sym", rule.getSymbol());
		assertEquals("/root/item/@id", rule.getPath());
		assertEquals(List.of(upper), rule.getAdapterRules());
		assertFalse(rule.isComposite());

		AdapterRule concat = new ConcatAdapterRule("c", "-", false);
		// The builder appends adapters in call order, and a JSON path is kept as given.
		TransformerRule built = TransformerRule.Builder.create("s", "$.a.b", upper).thenAdaptWith(concat).build();
		assertEquals("$.a.b", built.getPath());
		assertEquals(List.of(upper, concat), built.getAdapterRules());

		// A minimal list-producing rule whose evaluate0 passes the result through; only its type
		// matters for isComposite.
		AdapterRule listRule = new ListProducingAdapterRule("4", "split") {
			public AdapterRuleType getRuleType() {
				return null;
			}

			public Map<String, String> getSerializableFields() {
				return Map.of();
			}

			protected ConverterResult evaluate0(ConverterResult result) {
				return result;
			}
		};
		// A rule is composite only when the list producer comes first; placed after another
		// adapter it is not.
		assertTrue(TransformerRule.createRule("id", "name", "s", null, List.of(listRule, upper)).isComposite());
		assertFalse(TransformerRule.createRule("id", "name", "s", null, List.of(upper, listRule)).isComposite());
	}

	static List<String> readAll(JsonStreamParserStrategy parser) throws Exception {
		List<String> records = new ArrayList<>();
		// Polls until the parser reports finished; a null from getNextObject is skipped rather
		// than treated as the end.
		while (parser.getStreamState() != STREAM_PARSER_FINISHED) {
			String record = parser.getNextObject();
			if (record != null) {
				records.add(record);
			}
		}
		return records;
	}

	@Test
	void streamsRecords() throws Exception {
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 3000; i++) {
			// The three record shapes take turns: objects whose strings hold escaped quotes,
			// brackets and two-byte é; arrays; and bare strings. The parser therefore has to track
			// string and escape state.
			expected.add(i % 3 == 0 ? "{\"n\":" + i + ",\"s\":\"éé \\\"q\\\" ]}\"}" : i % 3 == 1 ? "[" + i + ",true]" : "\"r" + i + "\"");
		}
		// A "result" key inside head and a key after the array check that only the top-level
		// $.result array is streamed.
		String json = "{\"head\": {\"result\": 1}, \"result\" : [" + String.join(",\n ", expected) + "], \"tail\": 2}";
		// One large chunk, and 7-byte chunks that split tokens and multi-byte characters across
		// reads.
		for (int chunk : new int[] { 4096, 7 }) {
			assertEquals(expected, readAll(new JsonStreamParserStrategy(channel(json, chunk), "$.result")));
		}
		// With a null path, the top-level array itself is streamed.
		assertEquals(List.of("1", "2", "3"), readAll(new JsonStreamParserStrategy(channel("[1, 2,3]", 3), null)));
		List<String> plain = new ArrayList<>();
		for (int i = 0; i < 5000; i++) {
			plain.add(i == 2500 ? "\"\u00FF\"" : "\"r" + i + "\"");
		}
		// Encoded as ISO-8859-1, the character at index 2500 becomes one byte that is not valid
		// UTF-8; the parser is expected to put the replacement character there and finish within
		// the timeout.
		byte[] damaged = ("{\"result\": [" + String.join(",", plain) + "]}").getBytes(StandardCharsets.ISO_8859_1);
		plain.set(2500, "\"\uFFFD\"");
		assertEquals(plain, assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> readAll(new JsonStreamParserStrategy(Channels.newChannel(new ByteArrayInputStream(damaged)), "$.result"))));

		// A path absent from the document throws InvalidPathException, while a path without the $.
		// prefix throws InvalidPathStructureException.
		assertThrows(InvalidPathException.class, () -> readAll(new JsonStreamParserStrategy(channel(json, 4096), "$.missing")));
		assertThrows(InvalidPathStructureException.class, () -> readAll(new JsonStreamParserStrategy(channel(json, 4096), "result")));
		// Capping the char buffer at 100 makes a 5000-character record too large; the property is
		// cleared in finally so later parsers are not capped.
		System.setProperty("com.glide.transform.json.char_buffer_max_size", "100");
		try {
			String big = "{\"result\":[\"" + "x".repeat(5000) + "\"]}";
			assertThrows(RecordSizeTooLargeException.class, () -> readAll(new JsonStreamParserStrategy(channel(big, 4096), "$.result")));
		} finally {
			System.clearProperty("com.glide.transform.json.char_buffer_max_size");
		}
	}

	@Test
	void readsOutOfBandElement() throws Exception {
		String json = "{\"meta\": {\"count\": 2, \"more\": [1]}, \"result\": [{\"a\":1},{\"a\":2}]}";
		JsonStreamParserStrategy parent = new JsonStreamParserStrategy(channel(json, 16), "$.result");
		// Built on the parent, this parser looks for $.meta.count in the same stream instead of
		// reading its own channel.
		JsonStreamParserStrategy count = new JsonStreamParserStrategy(parent, "$.meta.count");
		List<String> records = new ArrayList<>();
		List<String> elements = new ArrayList<>();
		while (parent.getStreamState() != STREAM_PARSER_FINISHED) {
			String record = parent.getNextObject();
			if (record != null) {
				records.add(record);
			}
			// Polled after every record; the single collected "2" shows the element is handed out
			// once and null otherwise.
			String element = count.getOutOfBandElement();
			if (element != null) {
				elements.add(element);
			}
		}
		assertEquals(List.of("{\"a\":1}", "{\"a\":2}"), records);
		assertEquals(List.of("2"), elements);
		// An empty path is rejected when the parser is constructed.
		assertThrows(IllegalArgumentException.class, () -> new JsonStreamParserStrategy(parent, ""));
	}

	@Test
	void splitsDocument() throws Exception {
		// With no channel or path, this parser splits an in-memory document passed to each
		// getNextObject call.
		JsonStreamParserStrategy parser = new JsonStreamParserStrategy(null, null, null);
		String document = "[{\"a\": [1, 2]}, \"b\", 3]";
		// Each call returns the next top-level element with its spacing kept; after the last one,
		// null comes back and the state is finished.
		assertEquals("{\"a\": [1, 2]}", parser.getNextObject(document));
		assertEquals("\"b\"", parser.getNextObject(document));
		assertEquals("3", parser.getNextObject(document));
		assertNull(parser.getNextObject(document));
		assertEquals(STREAM_PARSER_FINISHED, parser.getStreamState());
	}

	@Test
	void queriesJson() throws Exception {
		String json = "{\"a\": \"x\", \"o\": {\"k\": 1}, \"one\": [\"v\"], \"many\": [\"p\", {\"q\": 2}]}";
		Map<String, Object> elements = new JsonQueryStrategy().getElements(json,
				Map.of("a", "$.a", "o", "$.o", "one", "$.one", "many", "$.many", "none", "$.nothing"));
		assertEquals("x", elements.get("a"));
		// Objects come back compacted, without the space; a one-element array is unwrapped to its
		// single item; a longer array becomes a list of item strings; a path matching nothing
		// leaves no key.
		assertEquals("{\"k\":1}", elements.get("o"));
		assertEquals("\"v\"", elements.get("one"));
		assertEquals(List.of("\"p\"", "{\"q\":2}"), elements.get("many"));
		assertFalse(elements.containsKey("none"));
		// Truncated JSON throws IncompleteStructureException.
		assertThrows(IncompleteStructureException.class, () -> new JsonQueryStrategy().getElements("{\"a\": [", Map.of("a", "$.a")));
	}
}
