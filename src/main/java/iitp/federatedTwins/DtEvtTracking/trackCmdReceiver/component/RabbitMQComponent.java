/*
 * Publishes JSON objects to a RabbitMQ exchange and consumes tracking-command creation messages.
 * The exchange name and default routing key are injected from configuration properties. The
 * two-argument send keeps the configured exchange but overrides the routing key. The listener only
 * prints each received payload and its headers.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.component;

import java.util.Map;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Repository;

@Component
@Repository
public class RabbitMQComponent {

    private final static Logger log = LoggerFactory.getLogger(RabbitMQComponent.class);

    @Value("${rabbitmq.exchange.name}")
    private String exchangeName;

    @Value("${rabbitmq.routing.key}")
    private String routingKey;

    @Autowired
    public RabbitTemplate rabbitTemplate;

    public void sendMessage(JSONObject json) throws Exception {
        rabbitTemplate.convertAndSend(exchangeName, routingKey, json);
    }

    public void sendMessage(JSONObject json, String sendRoutingKey) throws Exception {
        rabbitTemplate.convertAndSend(exchangeName, sendRoutingKey, json);

    }

    /**
     * The SpEL expression resolves the queue name at startup from a bean called
     * trackingCommandCreateQueue, so that bean must exist in the context or the listener cannot be
     * registered.
     */
    @RabbitListener(queues = "#{trackingCommandCreateQueue.getName()}")
    public void trackingCommandCreate(JSONObject jsonObject, @Headers Map<String, Object> headers) throws Exception {
        System.out.println("Received message: " + jsonObject.toString());
        System.out.println("Received headers: " + headers.toString());
    }
}
