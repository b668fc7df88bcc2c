/*
 * Starts the application outside the shared test context with SpringApplication.run and closes it
 * itself, so it can check the startup and shutdown log lines. In between it checks that the four
 * tables exist, that the declared queue exists on the broker and that an unknown request
 * identifier answers 500.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

@ExtendWith(OutputCaptureExtension.class)
class TrackingCommandReceiverApplicationTests {

	@Test
	void startsWithItsTablesAndQueueAndStops(CapturedOutput output) {
		ConfigurableApplicationContext app = SpringApplication.run(TrackingCommandReceiverApplication.class,
				"--spring.profiles.active=test", "--server.port=0");
		try {
			assertThat(output).contains("초기화 콜백");
			// Counts only tables in the current schema, so tables with the same names in other
			// schemas on the server do not count.
			Integer tables = app.getBean(JdbcTemplate.class).queryForObject(
					"SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name IN "
					+ "('data_event_tracking_request_info', 'tracking_process_info', "
					+ "'tracking_status_change_record', 'tracking_process_status_change_record')", Integer.class);
			assertThat(tables).isEqualTo(4);
			String queue = app.getBean("trackingCommandCreateQueue", Queue.class).getName();
			// getQueueInfo returns null when the queue does not exist on the broker.
			assertThat(new RabbitAdmin(app.getBean(ConnectionFactory.class)).getQueueInfo(queue)).isNotNull();
			String port = app.getEnvironment().getProperty("local.server.port");
			// A tracking identifier that matches no request must answer 500, not an empty success.
			assertThat(new TestRestTemplate().getForEntity("http://localhost:" + port
					+ "/fdt/detrck/rcv/tracking-process-list/unknown", String.class).getStatusCode())
					.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		} finally {
			// Closing in finally stops the context even when an assertion fails, and it has to
			// happen before the last check because the shutdown line is only printed on close.
			app.close();
		}
		assertThat(output).contains("종료 전 콜백");
	}
}
