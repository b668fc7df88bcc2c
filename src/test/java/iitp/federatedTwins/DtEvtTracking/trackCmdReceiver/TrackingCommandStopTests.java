/*
 * Checks the DELETE endpoints that stop tracking: all processes of a request, one process named by
 * its generated identifier, and a force kill described in the request body. Tests take
 * database-wide counts of stopped processes, killed requests and history rows before and after, so
 * they also show that a refused call changes nothing.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SuppressWarnings("rawtypes")
class TrackingCommandStopTests extends ReceiverTestSupport {

	/**
	 * The force-kill endpoint takes its target from the request body rather than from the path.
	 */
	private static final String FORCE_KILLED = "/tracking-commands/trckProcInfos/forceKilled";

	private ResponseEntity<Map> delete(String path, Object body) {
		// A null body sends the DELETE with no entity; otherwise the map is sent as the JSON body.
		return rest.exchange(BASE + path, HttpMethod.DELETE, body == null ? null : new HttpEntity<>(body), Map.class);
	}

	private String requestStatus(Object trackingIdentifier) {
		return jdbc.queryForObject("SELECT req_trck_cmd_status FROM data_event_tracking_request_info WHERE tracking_identifier = ?",
				String.class, trackingIdentifier);
	}

	private List<String> processStatuses(Object trackingIdentifier) {
		return jdbc.queryForList("SELECT p.tracking_status FROM tracking_process_info p JOIN data_event_tracking_request_info r"
				+ " ON r.request_tracking_id = p.request_tracking_id WHERE r.tracking_identifier = ? ORDER BY p.tracking_process_id",
				String.class, trackingIdentifier);
	}

	/** Stopped processes, killed requests and history rows in the whole database. */
	private Map<String, Object> counts() {
		// The counts cover the whole shared database, so tests only compare two snapshots or their
		// differences, never absolute values.
		return jdbc.queryForMap("SELECT (SELECT COUNT(*) FROM tracking_process_info WHERE tracking_status = 'TRS66') stopped,"
				+ " (SELECT COUNT(*) FROM data_event_tracking_request_info WHERE req_trck_cmd_status = 'CS66') killed,"
				+ " (SELECT COUNT(*) FROM tracking_status_change_record) requestHistory,"
				+ " (SELECT COUNT(*) FROM tracking_process_status_change_record) processHistory");
	}

	@Test
	void stopsAllProcessesOfARequestOnce() {
		Object id = register(UUID.randomUUID().toString()).get("uuid-reqIdentifier");
		Map<String, Object> before = counts();

		// Stopping all processes answers 200 with the tracking identifier, a null process
		// identifier and mode A.
		ResponseEntity<Map> response = delete("/tracking-commands/" + id + "/trckProcInfos", null);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(response.getBody()).containsOnlyKeys("trackingIdentifier", "trckPrcIdtifier", "mode")
				.containsEntry("trackingIdentifier", id).containsEntry("trckPrcIdtifier", null).containsEntry("mode", "A");
		// Both processes end in TRS66 and the request in CS66.
		assertThat(processStatuses(id)).containsExactly("TRS66", "TRS66");
		assertThat(requestStatus(id)).isEqualTo("CS66");
		Map<String, Object> after = counts();
		// One process history row per stopped process, two here, and a single request history row.
		assertThat(((Number) after.get("processHistory")).longValue() - ((Number) before.get("processHistory")).longValue()).isEqualTo(2);
		assertThat(((Number) after.get("requestHistory")).longValue() - ((Number) before.get("requestHistory")).longValue()).isEqualTo(1);

		// A second stop of the same request is refused with 500 and writes nothing, since the
		// snapshot stays equal to the one after the first stop.
		assertThat(delete("/tracking-commands/" + id + "/trckProcInfos", null).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(counts()).isEqualTo(after);
	}

	@Test
	void stopsTheOneProcessNamedByItsGeneratedIdentifier() {
		Map<String, Object> registered = register(UUID.randomUUID().toString());
		Object id = registered.get("uuid-reqIdentifier");

		// Index 1 is the ETP, named in the path by its generated identifier, not by etp-1.
		ResponseEntity<Map> response = delete("/tracking-commands/" + id + "/trckProcInfos/" + processUuid(registered, 1), null);

		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		// Stopping one process answers 200 with no body.
		assertThat(response.getBody()).isNull();
		assertThat(processStatuses(id)).containsExactly("TRS00", "TRS66");
		// The request stays CS01 while its other process is still TRS00.
		assertThat(requestStatus(id)).isEqualTo("CS01");
	}

	@Test
	void forceKillsByBody() {
		Map<String, Object> registered = register(UUID.randomUUID().toString());
		Object id = registered.get("uuid-reqIdentifier");
		Map<String, Object> before = counts();

		// An empty body is refused with 500 without touching any row.
		assertThat(delete(FORCE_KILLED, Map.of()).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(counts()).isEqualTo(before);

		assertThat(delete(FORCE_KILLED, Map.of("trackingIdentifier", id, "trckPrcIdtifier", processUuid(registered, 0)))
				.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(processStatuses(id)).containsExactly("TRS66", "TRS00");
		// Force-killing one process marks the request CS66 even though the other process stays
		// TRS00, unlike the single-process stop above.
		assertThat(requestStatus(id)).isEqualTo("CS66");

		// A request identifier alone, without opType, is refused and leaves the remaining process
		// as it was.
		assertThat(delete(FORCE_KILLED, Map.of("trackingIdentifier", id)).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(processStatuses(id)).containsExactly("TRS66", "TRS00");
		assertThat(delete(FORCE_KILLED, Map.of("trackingIdentifier", id, "opType", "AD")).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		// With opType AD the remaining TRS00 process is stopped too, although the request was
		// already CS66.
		assertThat(processStatuses(id)).containsExactly("TRS66", "TRS66");
	}
}
