/*
 * Starts the full application on a random port under the test profile, captures console output,
 * and offers a REST client, direct JDBC access and helpers to build, register and inspect a sample
 * command. Tests extending it share one cached Spring context and database, so rows pile up across
 * tests and every check must filter by freshly generated identifiers.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The application as it starts, on the machine's MariaDB and RabbitMQ, shared by the job tests.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
@ExtendWith(OutputCaptureExtension.class)
abstract class ReceiverTestSupport {

	/**
	 * Path prefix of every receiver endpoint under test.
	 */
	static final String BASE = "/fdt/detrck/rcv";

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * A command with a DTP process "dtp-1" and an ETP process "etp-1" whose CB condition names "dtp-1".
	 */
	static Map<String, Object> command(String reqIdentifier, String callBackURL) {
		// Map.of is immutable and rejects null values, so a test that changes a process copies it
		// into a HashMap first.
		Map<String, Object> dtp = Map.of("trckTp", "DTP", "trckPrcIdtifier", "dtp-1", "bufferSize", 10, "dtFltTp", "DF01",
				"federatedTwinId", "ft-1", "federatedDigitalObjectId", "fdo-1", "digitalTwinId", "dt-1", "digitalObjId", "do-1",
				"evntCondition", "{\"checkable\": false}");
		// The CB condition's source names dtp-1, the client identifier; registration is expected
		// to rewrite it to the DTP's generated identifier.
		Map<String, Object> etp = Map.of("trckTp", "ETP", "trckPrcIdtifier", "etp-1", "evntCondition",
				"{\"checkable\": true, \"type\": \"CB\", \"source\": \"dtp-1\", \"expression\": {\"LogicalOpt\": \"AND\", "
				+ "\"ctrlStatement\": [{\"condition\": [{\"rtrnVal\": 10, \"AssgnOpt\": \"GT\"}]}]}}");
		return Map.of("reqIdentifier", reqIdentifier, "callBackURL", callBackURL, "trckProcInfo", List.of(dtp, etp));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> register(String reqIdentifier) {
		// Fails the test unless the answer is 201, and returns the raw body, which holds
		// uuid-reqIdentifier and a uuid-trckPrcIdtifier for each process.
		ResponseEntity<Map> response = rest.postForEntity(BASE + "/tracking-commands",
				command(reqIdentifier, "http://localhost/callback"), Map.class);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
		return response.getBody();
	}

	/** The generated identifier of the i-th process in the registration answer. */
	@SuppressWarnings("unchecked")
	static String processUuid(Map<String, Object> registered, int i) {
		// The index follows the process order of the command, so for command() 0 is the DTP and 1
		// the ETP.
		return (String) ((List<Map<String, Object>>) registered.get("trckProcInfo")).get(i).get("uuid-trckPrcIdtifier");
	}

	static void awaitOutput(CapturedOutput output, String expected) throws InterruptedException {
		// Polls every 100 ms for about 10 seconds at most, because listener and filter logs can
		// appear on other threads after the call returns; the final assertion then reports the
		// captured output on timeout.
		for (int i = 0; i < 100 && !output.getOut().contains(expected); i++) {
			Thread.sleep(100);
		}
		assertThat(output.getOut()).contains(expected);
	}
}
