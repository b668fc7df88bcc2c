/*
 * Sends a JSON message through the component with its default routing key and waits until the
 * listener logs it, which shows that exchange, binding and queue are connected.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.component.RabbitMQComponent;

import java.util.UUID;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;

class RabbitMQComponentTests extends ReceiverTestSupport {

	@Autowired
	RabbitMQComponent rabbitMQComponent;

	@Test
	void messageSentWithTheDefaultRoutingKeyReachesTheListener(CapturedOutput output) throws Exception {
		JSONObject json = new JSONObject();
		// A random value makes the awaited log line unique to this run.
		json.put("requestTrackingId", UUID.randomUUID().toString());

		rabbitMQComponent.sendMessage(json);

		awaitOutput(output, "Received message: " + json.toJSONString());
	}
}
