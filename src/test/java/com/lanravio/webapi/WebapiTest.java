package com.lanravio.webapi;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/**
 * The Spring context of WebapiApplication for the tests: H2 in memory, an in-process SMTP server (GreenMail) and no
 * cron fired by the clock. Each test class gets a new context, so a new database. The outside HTTPS hosts are the
 * stand-ins that run.sh starts (stubs/standin.py); their state is shared by every test, so each test makes its own data.
 */
@SpringBootTest(properties = {
		"spring.datasource.url=jdbc:h2:mem:webapi;MODE=PostgreSQL;DB_CLOSE_DELAY=-1",
		"spring.datasource.username=sa",
		"spring.datasource.password=",
		"spring.jpa.hibernate.ddl-auto=create-drop"})
@AutoConfigureMockMvc
@Import(WebapiTest.NoCrons.class)
@DirtiesContext
public abstract class WebapiTest {

	protected static final GreenMail MAIL = new GreenMail(new ServerSetup(freePort(), null, ServerSetup.PROTOCOL_SMTP));
	protected static final String WP_AUTH = "Basic " + Base64.getEncoder().encodeToString("test:test".getBytes());

	static {
		MAIL.start();
	}

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected RestTemplate restTemplate;

	@DynamicPropertySource
	static void mailPort(DynamicPropertyRegistry registry) {
		registry.add("spring.mail.port", () -> MAIL.getSmtp().getPort());
	}

	@BeforeEach
	void purgeMail() throws Exception {
		MAIL.purgeEmailFromAllMailboxes();
	}

	/** Leaves the @Scheduled methods to the tests, which call them as the scheduler does. */
	@TestConfiguration
	static class NoCrons implements SchedulingConfigurer {
		@Override
		public void configureTasks(ScheduledTaskRegistrar registrar) {
			registrar.setCronTasksList(new ArrayList<>());
		}
	}

	/** An authenticated call to a WordPress stand-in, as an editor of that site would make it. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> wordpress(HttpMethod method, String url, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, WP_AUTH);
		return restTemplate.exchange(url, method, new HttpEntity<>(body, headers), Map.class).getBody();
	}

	/** What the SMS and WhatsApp stand-ins printed so far. */
	protected static String standinLog() throws IOException {
		return Files.readString(Path.of("target/standin.log"), StandardCharsets.UTF_8);
	}

	/** The mails received so far whose recipients include the address, oldest first. */
	protected static List<MimeMessage> mailsTo(String address) throws Exception {
		List<MimeMessage> found = new ArrayList<>();
		for (MimeMessage m : MAIL.getReceivedMessages())
			if (GreenMailUtil.getAddressList(m.getAllRecipients()).contains(address)) found.add(m);
		return found;
	}

	/** The messages sent through an UltraMsg instance to one number, as its list call answers them. */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> whatsappSent(String instance, String digits) {
		return (List<Map<String, Object>>) restTemplate.getForObject("https://api.ultramsg.com/{i}/messages?token=test&to={to}",
				Map.class, instance, digits + "@c.us").get("messages");
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
