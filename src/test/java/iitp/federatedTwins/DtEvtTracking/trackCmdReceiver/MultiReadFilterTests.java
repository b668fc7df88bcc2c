/*
 * Checks the multi-read filter in two ways: end to end, by sending a real request and waiting for
 * the filter's log banner that carries the query value, and directly, by running the filter on a
 * mock request and reading the body twice inside the chain.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;

import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.filter.MultiReadFilter;
import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.filter.MultiReadHttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StreamUtils;

class MultiReadFilterTests extends ReceiverTestSupport {

	@Test
	void everyRequestPassesTheFilter(CapturedOutput output) throws Exception {
		String requestIdtifier = UUID.randomUUID().toString();

		// The identifier is random, so the awaited banner can only come from this call and not
		// from other tests writing to the same output.
		rest.getForEntity(BASE + "/tracking-request-list?requestIdtifier=" + requestIdtifier, String.class);

		awaitOutput(output, "================= " + requestIdtifier + " ====================");
	}

	@Test
	void handsOnARequestWhoseBodyCanBeReadAgain() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", BASE + "/tracking-commands");
		// Non-ASCII text checks that the bytes are kept intact and that the reader decodes them
		// with the declared charset.
		request.setContent("{\"reqIdentifier\":\"한글\"}".getBytes(StandardCharsets.UTF_8));
		request.setCharacterEncoding("UTF-8");

		new MultiReadFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
			assertThat(req).isInstanceOf(MultiReadHttpServletRequest.class);
			// Reading the stream first and the reader second shows that the second read starts
			// again from the first byte instead of finding the body used up.
			assertThat(StreamUtils.copyToString(req.getInputStream(), StandardCharsets.UTF_8)).isEqualTo("{\"reqIdentifier\":\"한글\"}");
			assertThat(FileCopyUtils.copyToString(req.getReader())).isEqualTo("{\"reqIdentifier\":\"한글\"}");
		});
	}
}
