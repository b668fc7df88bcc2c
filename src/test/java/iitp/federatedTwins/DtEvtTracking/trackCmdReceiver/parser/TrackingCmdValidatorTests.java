/*
 * Unit tests of TrackingCmdValidator without Spring: they build commands in memory, run the
 * validator and inspect the exceptions it throws and the fields it changes in place. They cover
 * the command-level checks, the DTP field checks, the defaults for occurrence count and end date,
 * regeneration of process identifiers with rewriting of references, and translation of CP and CB
 * conditions into an expression string.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.parser;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingCommandVO;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.vo.TrackingProcessVO;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class TrackingCmdValidatorTests {

	/**
	 * JUnit creates a new test class instance per test method, so each test gets its own
	 * validator.
	 */
	private final TrackingCmdValidator validator = new TrackingCmdValidator();

	/**
	 * A DTP that passes validation; each rejection case changes a single field of it.
	 */
	private static TrackingProcessVO dtp(String identifier) {
		TrackingProcessVO p = new TrackingProcessVO();
		p.setTrckTp("DTP");
		p.setTrckPrcIdtifier(identifier);
		p.setBufferSize(10);
		p.setDtFltTp("DF01");
		p.setFederatedTwinId("ft-1");
		p.setFederatedDigitalObjectId("fdo-1");
		p.setDigitalTwinId("dt-1");
		p.setDigitalObjId("do-1");
		p.setEvntCondition("{\"checkable\": false}");
		return p;
	}

	private static TrackingCommandVO command(TrackingProcessVO... processes) {
		TrackingCommandVO c = new TrackingCommandVO();
		c.setReqIdentifier("req-1");
		c.setCallBackURL("http://localhost/callback");
		c.setTrckProcInfo(processes);
		return c;
	}

	/**
	 * Any exception type counts and its message is not checked, so this shows only that the one
	 * changed field makes validation fail.
	 */
	private void rejects(Consumer<TrackingProcessVO> change) {
		TrackingProcessVO p = dtp("dtp-1");
		change.accept(p);
		assertThatThrownBy(() -> validator.valideteTrackingCommands(command(p))).isInstanceOf(Exception.class);
	}

	@Test
	void commandNeedsCallbackRequestIdentifierAndKnownProcessTypes() throws Exception {
		TrackingCommandVO noCallback = command(dtp("dtp-1"));
		noCallback.setCallBackURL("");
		// The messages name the failing part, CallBackURL, ReqIdentifier or trckProcInfos, which
		// is what these assertions match.
		assertThatThrownBy(() -> validator.valideteTrackingCommands(noCallback)).hasMessageContaining("CallBackURL");
		TrackingCommandVO noIdentifier = command(dtp("dtp-1"));
		noIdentifier.setReqIdentifier(null);
		assertThatThrownBy(() -> validator.valideteTrackingCommands(noIdentifier)).hasMessageContaining("ReqIdentifier");
		// A command whose process array is empty is refused.
		assertThatThrownBy(() -> validator.valideteTrackingCommands(command())).hasMessageContaining("trckProcInfos");
		// Process types are matched case-sensitively, so lower-case dtp is refused.
		rejects(p -> p.setTrckTp("dtp"));
		rejects(p -> p.setTrckPrcIdtifier(""));
		// Every process needs an event condition, even a non-checkable one.
		rejects(p -> p.setEvntCondition(null));
	}

	@Test
	void dtpNeedsItsIdentifiersANonZeroBufferAndAKnownFilterType() throws Exception {
		rejects(p -> p.setFederatedTwinId(""));
		rejects(p -> p.setFederatedDigitalObjectId(null));
		rejects(p -> p.setDigitalTwinId(""));
		rejects(p -> p.setDigitalObjId(null));
		// Zero is refused while -1 is accepted below, so the check excludes zero rather than
		// negative sizes.
		rejects(p -> p.setBufferSize(0));
		rejects(p -> p.setDtFltTp(null));
		// DF06 is refused and DF05 accepted, as are missing filter types refused.
		rejects(p -> p.setDtFltTp("DF06"));

		TrackingProcessVO p = dtp("dtp-1");
		p.setBufferSize(-1);
		p.setDtFltTp("DF05");
		validator.valideteTrackingCommands(command(p));
		// With no topic given, validation fills trckTopic from federatedTwinId.
		assertThat(p.getTrckTopic()).isEqualTo("ft-1");
	}

	@Test
	void endDateDefaultsToOneHourAndIsChecked() throws Exception {
		TrackingProcessVO defaulted = dtp("dtp-1");
		TrackingProcessVO counted = dtp("dtp-2");
		counted.setEvntOccrCnt(5);
		TrackingProcessVO dated = dtp("dtp-3");
		dated.setEvntEndDt("{\"INTERVAL\": \"DAYS\", \"VALUE\": 2}");
		// The three processes have distinct identifiers, since duplicates would be refused.
		validator.valideteTrackingCommands(command(defaulted, counted, dated));
		// With neither count nor end date, the count becomes 100 and the end date one hour,
		// written as compact JSON without spaces.
		assertThat(defaulted.getEvntOccrCnt()).isEqualTo(100);
		assertThat(defaulted.getEvntEndDt()).isEqualTo("{\"INTERVAL\":\"HOURS\",\"VALUE\":1}");
		// A given count leaves the end date unset, and a given end date leaves the count at 0.
		assertThat(counted.getEvntEndDt()).isNull();
		assertThat(dated.getEvntOccrCnt()).isZero();

		// End dates are refused for an unknown INTERVAL unit, a fractional or string VALUE, and
		// text that is not JSON.
		rejects(p -> p.setEvntEndDt("{\"INTERVAL\": \"WEEKS\", \"VALUE\": 1}"));
		rejects(p -> p.setEvntEndDt("{\"INTERVAL\": \"MINUTES\", \"VALUE\": 2.5}"));
		rejects(p -> p.setEvntEndDt("{\"INTERVAL\": \"SECONDS\", \"VALUE\": \"2\"}"));
		rejects(p -> p.setEvntEndDt("not json"));
	}

	@Test
	void duplicateIdentifiersAreRejectedAndTheOthersRegenerated() throws Exception {
		// Two processes with the same client identifier fail with a message about duplication.
		assertThatThrownBy(() -> validator.valideteTrackingCommands(command(dtp("dtp-1"), dtp("dtp-1"))))
				.hasMessageContaining("Duplication");

		TrackingProcessVO first = dtp("dtp-1");
		TrackingProcessVO second = dtp("dtp-2");
		second.setEvntCondition("{\"checkable\": false, \"source\": \"dtp-1\", \"self\": \"rtnVal\"}");
		validator.valideteTrackingCommands(command(first, second));
		// The client identifier moves to trckPrcIdtifierBF and a 36-character generated one, the
		// length of a textual UUID, takes its place.
		assertThat(first.getTrckPrcIdtifierBF()).isEqualTo("dtp-1");
		assertThat(first.getTrckPrcIdtifier()).isNotEqualTo("dtp-1").hasSize(36);
		// source is rewritten to the first process's generated identifier, and the quoted rtnVal
		// in this process's own condition becomes this process's own generated identifier.
		assertThat(second.getEvntCondition()).isEqualTo("{\"checkable\": false, \"source\": \"" + first.getTrckPrcIdtifier()
				+ "\", \"self\": \"" + second.getTrckPrcIdtifier() + "\"}");

		// Identifiers 1 and 2 check that only the quoted source value is replaced, not the digits
		// inside the number 12.
		TrackingProcessVO one = dtp("1");
		TrackingProcessVO two = dtp("2");
		two.setEvntCondition("{\"checkable\": false, \"source\": \"1\", \"rtrnVal\": 12}");
		validator.valideteTrackingCommands(command(one, two));
		assertThat(two.getEvntCondition())
				.isEqualTo("{\"checkable\": false, \"source\": \"" + one.getTrckPrcIdtifier() + "\", \"rtrnVal\": 12}");
	}

	@Test
	void checkableConditionsOfTypeCpAndCb() throws Exception {
		// A non-checkable condition is valid and yields no data entry.
		assertThat(validator.evntConditionValidator("{\"checkable\": false}")).containsEntry("res", true).doesNotContainKey("data");
		// A CP condition's ctrlStatement text is passed through unchanged as data.
		assertThat(validator.evntConditionValidator(
				"{\"checkable\": true, \"type\": \"CP\", \"expression\": {\"ctrlStatement\": \"rtnVal > 3\"}}"))
				.containsEntry("res", true).containsEntry("data", "rtnVal > 3");
		// Each statement's conditions are joined by its own LogicalOpt and the statements by the
		// outer one, each in parentheses: GT gives >, EQ gives == with the string quoted, NE gives
		// <>, AND gives &&, OR gives ||, and the result ends in a space.
		assertThat(validator.evntConditionValidator("{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"OR\","
				+ " \"ctrlStatement\": [{\"LogicalOpt\": \"AND\", \"condition\": [{\"rtrnVal\": 10, \"AssgnOpt\": \"GT\"},"
				+ " {\"rtrnVal\": \"on\", \"AssgnOpt\": \"EQ\"}]}, {\"condition\": [{\"rtrnVal\": 3, \"AssgnOpt\": \"NE\"}]}]}}"))
				.containsEntry("res", true).containsEntry("data", "((rtnVal > 10 && rtnVal == 'on') || (rtnVal <> 3)) ");
	}

	@Test
	void malformedConditionsAreRejected() {
		// In order: checkable given as a string, unknown type, empty CP statement, unknown
		// LogicalOpt, empty CB statement list, two conditions with no LogicalOpt to join them,
		// unknown AssgnOpt IN, and a condition without rtrnVal.
		String[] conditions = {
				"{\"checkable\": \"true\"}",
				"{\"checkable\": true, \"type\": \"XX\", \"expression\": {}}",
				"{\"checkable\": true, \"type\": \"CP\", \"expression\": {\"ctrlStatement\": \"\"}}",
				"{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"XOR\", \"ctrlStatement\": []}}",
				"{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"OR\", \"ctrlStatement\": []}}",
				"{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"OR\", \"ctrlStatement\": [{\"condition\":"
						+ " [{\"rtrnVal\": 1, \"AssgnOpt\": \"GT\"}, {\"rtrnVal\": 2, \"AssgnOpt\": \"LT\"}]}]}}",
				"{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"OR\", \"ctrlStatement\": [{\"condition\":"
						+ " [{\"rtrnVal\": 1, \"AssgnOpt\": \"IN\"}]}]}}",
				"{\"checkable\": true, \"type\": \"CB\", \"expression\": {\"LogicalOpt\": \"OR\", \"ctrlStatement\": [{\"condition\":"
						+ " [{\"AssgnOpt\": \"GT\"}]}]}}" };
		for (String condition : conditions) {
			// as(condition) labels a failure with the condition text that was wrongly accepted.
			assertThatThrownBy(() -> validator.evntConditionValidator(condition)).as(condition).isInstanceOf(Exception.class);
		}
		// The same unknown-type condition is also refused when it arrives inside an ETP process of
		// a full command.
		rejects(p -> {
			p.setTrckTp("ETP");
			p.setEvntCondition(conditions[1]);
		});
	}
}
