/*
 * Builds the broker topology as Spring beans at startup: a fixed-name queue, a topic exchange
 * named from configuration, and a binding between them that uses the configured routing key. The
 * startup test checks that the queue really exists on the broker once the application is up.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the exchange and the queue that RabbitMQComponent sends to and listens on, bound by
 * rabbitmq.routing.key, and has messages travel as JSON.
 */
@Configuration
public class RabbitMQConfig {

	/**
	 * Both placeholders have no default, so the context fails to start if the active profile
	 * leaves either one unset.
	 */
	@Value("${rabbitmq.exchange.name}")
	private String exchangeName;

	@Value("${rabbitmq.routing.key}")
	private String routingKey;

	@Bean
	public Queue trackingCommandCreateQueue() {
		// The queue name is fixed in code rather than configured; new Queue(name) makes it
		// durable, not exclusive and not auto-deleted, and the startup test finds it through this
		// bean's name.
		return new Queue("iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.tracking.command.create");
	}

	@Bean
	public TopicExchange trackingCommandExchange() {
		return new TopicExchange(exchangeName);
	}

	@Bean
	public Binding trackingCommandCreateBinding(Queue trackingCommandCreateQueue, TopicExchange trackingCommandExchange) {
		// On a topic exchange the routing key may contain * and # wildcards, and only messages
		// whose routing key matches it reach this queue.
		return BindingBuilder.bind(trackingCommandCreateQueue).to(trackingCommandExchange).with(routingKey);
	}

	@Bean
	public MessageConverter jsonMessageConverter() {
		// Declaring this converter makes message bodies travel as JSON through Jackson instead of
		// the default Java serialization or plain text.
		return new Jackson2JsonMessageConverter();
	}
}
