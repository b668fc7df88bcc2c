/*
 * Drives the registration and listing endpoints over HTTP and checks the database directly. A
 * registered command must give a request row in status CS01, one TRS00 row per process, one
 * request history row, one process history row per process, and a queue message carrying the
 * request's numeric id. Bad input or a failing insert must answer 500 and leave no request row
 * behind.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SuppressWarnings({ "unchecked", "rawtypes" })
class TrackingCommandRegistrationTests extends ReceiverTestSupport {

	@Test
	void registersStoresAndAnnouncesACommand(CapturedOutput output) throws Exception {
		String reqIdentifier = UUID.randomUUID().toString();

		// register already asserts 201, so a rejected command stops the test here.
		Map<String, Object> body = register(reqIdentifier);

		// The answer echoes the client's identifier next to the generated one and nothing else,
		// and each process entry gives only type, client identifier and generated identifier.
		assertThat(body).containsOnlyKeys("reqIdentifier", "uuid-reqIdentifier", "trckProcInfo")
				.containsEntry("reqIdentifier", reqIdentifier);
		assertThat((List<Map<String, Object>>) body.get("trckProcInfo"))
				.allSatisfy(p -> assertThat(p).containsOnlyKeys("trckTp", "trckPrcIdtifier", "uuid-trckPrcIdtifier"))
				.extracting("trckTp", "trckPrcIdtifier").containsExactly(tuple("DTP", "dtp-1"), tuple("ETP", "etp-1"));
		String dtpUuid = processUuid(body, 0);

		Map<String, Object> request = jdbc.queryForMap(
				"SELECT * FROM data_event_tracking_request_info WHERE tracking_identifier = ?", body.get("uuid-reqIdentifier"));
		// CS01 is the status a request has right after registration.
		assertThat(request).containsEntry("req_identifier", reqIdentifier).containsEntry("req_trck_cmd_status", "CS01");
		// The numeric key, not the generated string, links process rows and history rows to the
		// request.
		int id = (Integer) request.get("request_tracking_id");
		List<Map<String, Object>> processes = jdbc.queryForList(
				"SELECT * FROM tracking_process_info WHERE request_tracking_id = ? ORDER BY tracking_process_id", id);
		// Rows come back in insert order, matching the command's process order; each keeps both
		// identifiers, starts at TRS00 and gets 100 as its occurrence count because the command
		// gives neither a count nor an end date.
		assertThat(processes).extracting(p -> p.get("tracking_process_identifier"), p -> p.get("trck_prc_idtifier"),
				p -> p.get("tracking_status"), p -> p.get("event_occurred_count"))
				.containsExactly(tuple(dtpUuid, "dtp-1", "TRS00", 100), tuple(processUuid(body, 1), "etp-1", "TRS00", 100));
		// The command gives no topic, so the DTP's topic is taken from its federatedTwinId, ft-1.
		assertThat(processes.get(0)).containsEntry("tracking_kafka_topic", "ft-1");
		// The stored ETP condition now names the DTP's generated identifier as its source instead
		// of dtp-1.
		assertThat((String) processes.get(1).get("event_condition")).contains("\"source\": \"" + dtpUuid + "\"");
		// Registration writes exactly one request history row and one process history row per
		// process, two here.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM tracking_status_change_record WHERE request_tracking_id = ?",
				Integer.class, id)).isEqualTo(1);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM tracking_process_status_change_record WHERE request_tracking_id = ?",
				Integer.class, id)).isEqualTo(2);
		// The published message holds the numeric request id as a JSON string, and the listener
		// logs it.
		awaitOutput(output, "Received message: {\"requestTrackingId\":\"" + id + "\"}");
	}

	@Test
	void rejectedOrFailedCommandAnswers500AndStoresNothing() {
		String reqIdentifier = UUID.randomUUID().toString();

		// An empty callback URL fails validation before anything is stored.
		ResponseEntity<Map> response = rest.postForEntity(BASE + "/tracking-commands", command(reqIdentifier, ""), Map.class);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		// The 500 answer carries an empty map, not an error description.
		assertThat(response.getBody()).isEmpty();

		// The second process's identifier is too long for its column, so its insert fails after the others.
		Map<String, Object> failing = new HashMap<>(command(reqIdentifier, "http://localhost/callback"));
		List<Map<String, Object>> processes = (List<Map<String, Object>>) failing.get("trckProcInfo");
		Map<String, Object> etp = new HashMap<>(processes.get(1));
		// 256 characters; the first process is unchanged and valid.
		etp.put("trckPrcIdtifier", "e".repeat(256));
		failing.put("trckProcInfo", List.of(processes.get(0), etp));

		assertThat(rest.postForEntity(BASE + "/tracking-commands", failing, Map.class).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		// Zero rows for this identifier shows that the request row inserted before the failing
		// process insert was undone; the earlier rejected attempt never reached the database.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM data_event_tracking_request_info WHERE req_identifier = ?",
				Integer.class, reqIdentifier)).isZero();
	}

	@Test
	void listsTheProcessesOfARequest() {
		String reqIdentifier = UUID.randomUUID().toString();
		Map<String, Object> registered = register(reqIdentifier);

		ResponseEntity<Map> response = rest.getForEntity(
				BASE + "/tracking-process-list/" + registered.get("uuid-reqIdentifier"), Map.class);

		// Listing answers 201, the same status as creation.
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
		// The request part mixes key styles: req_identifier in column form, the other keys in
		// camel case or with the uuid- prefix.
		assertThat((Map<String, Object>) response.getBody().get("trckReqInfo"))
				.containsEntry("req_identifier", reqIdentifier).containsEntry("reqTrckCmdStatus", "CS01")
				.containsKeys("uuid-reqIdentifier", "reqTrckCmdTime", "reqStatusChangeTime");
		assertThat((List<Map<String, Object>>) response.getBody().get("trckProcInfoList"))
				.extracting("trackingProcessIdentifier", "trckPrcIdtifier", "trackingProcessType", "trackingStatus")
				.containsExactly(tuple(processUuid(registered, 0), "dtp-1", "DTP", "TRS00"),
						tuple(processUuid(registered, 1), "etp-1", "ETP", "TRS00"));
		// A tracking identifier that matches no request answers 500.
		assertThat(rest.getForEntity(BASE + "/tracking-process-list/" + UUID.randomUUID(), Map.class).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	@Test
	void listsTheRequestsThatThePublisherTookUp() {
		// Moves every CS02 request left by earlier tests or runs to CS66, so the list is empty and
		// the next call must answer 500.
		jdbc.update("UPDATE data_event_tracking_request_info SET req_trck_cmd_status = 'CS66' WHERE req_trck_cmd_status = 'CS02'");
		assertThat(rest.getForEntity(BASE + "/tracking-request-list", Map.class).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		Object trackingIdentifier = register(UUID.randomUUID().toString()).get("uuid-reqIdentifier");
		// The list returns only CS02 requests, so the test sets that status directly in the table.
		jdbc.update("UPDATE data_event_tracking_request_info SET req_trck_cmd_status = 'CS02' WHERE tracking_identifier = ?",
				trackingIdentifier);

		ResponseEntity<Map> response = rest.getForEntity(BASE + "/tracking-request-list", Map.class);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
		// Exactly one entry is expected, which relies on the earlier reset; processCnt counts the
		// request's two processes.
		assertThat((List<Map<String, Object>>) response.getBody().get("trckReqInfoList"))
				.singleElement().satisfies(r -> assertThat(r).containsEntry("uuid-reqIdentifier", trackingIdentifier)
						.containsEntry("reqTrckCmdStatus", "CS02").containsEntry("processCnt", 2));
	}
}
