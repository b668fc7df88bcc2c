package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The application as it starts, on the machine's MariaDB and RabbitMQ, shared by the job tests.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
@ExtendWith(OutputCaptureExtension.class)
abstract class ReceiverTestSupport {

	static final String BASE = "/fdt/detrck/rcv";

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	static void awaitOutput(CapturedOutput output, String expected) throws InterruptedException {
		for (int i = 0; i < 100 && !output.getOut().contains(expected); i++) {
			Thread.sleep(100);
		}
		assertThat(output.getOut()).contains(expected);
	}
}
