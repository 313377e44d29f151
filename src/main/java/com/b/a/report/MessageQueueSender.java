package com.b.a.report;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.b.a.player.Logger;
import javax.net.ssl.HttpsURLConnection;

/**
 * Message Queue Sender
 */
public class MessageQueueSender implements Runnable {
	static MessageQueueSender instance = new MessageQueueSender();

	private Logger logger = Logger.create("STLZ." + this.getClass().getSimpleName());

	boolean running = false;

	Map<String, Boolean> ckeyValidity = new HashMap<String, Boolean>();

	/**
	 * Construct
	 */
	private MessageQueueSender() {
	}

	/**
	 * get singleton instance
	 */
	public static MessageQueueSender getInstance() {
		return instance;
	}

	ConcurrentLinkedQueue<Message2> messages = new ConcurrentLinkedQueue<MessageQueueSender.Message2>();

	/**
	 * push message
	 */
	public void enqueue(String ckey, String message) {

		// if ckey was validated before
		if (ckeyValidity.containsKey(ckey)) { // if the result is valid,
												// enqueue message.
			if (ckeyValidity.get(ckey)) {
				messages.add(new Message2(null, message));
			}
		} else { // enqueue new ckey message
			// A ckey with no cached result is queued with the ckey attached, so run() can check it
			// first; later messages for a valid ckey are queued with a null ckey.
			messages.add(new Message2(ckey, message));
		}
	}

	public int size() {
		return messages.size();
	}

	/**
	 * pop message
	 */
	public Message2 next() {
		return messages.size() > 0 ? messages.poll() : null;
	}

	/**
	 * peek message
	 */
	public Message2 peekMessage() {
		return messages.size() > 0 ? messages.peek() : null;
	}

	/**
	 * start main thread
	 */
	public void start() {
		// Only the first call starts a thread; running is never reset while the loop runs, so
		// later calls do nothing.
		if (!running) {
			this.running = true;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Message Structure
	 */
	class Message2 {
		String ckey = null;
		String text = null;

		public Message2(String ckey, String text) {
			this.ckey = ckey;
			this.text = text;
		}

		public String getCkey() {
			return ckey;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * run thread function
	 */
	@Override
	public void run() {
		int failCount = 0;

		while (running) {
			long start = System.currentTimeMillis();

			int pendingCount = size();

			if (pendingCount > 0) {
				boolean remove = false;

				// at most one message is handled per cycle
				int maxSendMessageCount = pendingCount > 1 ? 1 : pendingCount;

				for (int i = 0; i < maxSendMessageCount; i++) {

					try {
						// The head is only peeked, so a failed send leaves it queued for the next
						// cycle; it is removed in finally only once handled.
						Message2 item = peekMessage();

						String ckey = item.getCkey();

						// if received ckey is null that means message is ckey
						// validated before.
						int ckeyValidation = ckey == null ? 1 : 0;

						// find ckey validation result from buffered validation
						// table.
						if (ckeyValidation == 0) {
							Boolean value = ckeyValidity.get(ckey);

							if (value == null) {
								ckeyValidation = -99;
							} else if (value) {
								ckeyValidation = 1;
							} else {
								ckeyValidation = -1;
							}
						}

						if (ckeyValidation == -1) {
							logger.error("CKey is not valid or expired");

							remove = true; // drop this message because its
											// ckey was rejected.
							failCount = 0;
						} else if (ckeyValidation == 1) {
							// The text is URL-encoded as UTF-8 so it fits in a single query
							// parameter.
							String urlAddress = String.format("%s/?sclav=%s&log=%s", EventReporter.getMessageUrl(), "0.9.7",
									URLEncoder.encode(item.getText(), "UTF-8"));

							fetch(urlAddress, true);

							remove = true;
							failCount = 0;

							logger.info("Message Sent : " + urlAddress);

						} else {
							failCount = 0;

							// ping ckey to verify
							String urlAddress = String.format("%s/check?ckey=%s", EventReporter.getMessageUrl(), URLEncoder.encode(ckey, "UTF-8"));

							String result = fetch(urlAddress, false);

							ckeyValidity.put(ckey, "true".equals(result));
							logger.info("Try to validate ckey - " + ("true".equals(result)));

							// we will stop process batched messages.
							break;
						}
					} catch (Exception e) {
						remove = false;

						// Reach to fail count
						if (++failCount > 10) {
							// If the connection is bad,
							// and more than 8192 messages are pending,
							// Clear the buffer.
							if (pendingCount > 1024 * 8) {
								messages.clear();
							}
						}
						break;
					} finally {
						// we need to remove item and test next item
						if (remove)
							next();
					}
				}
			}

			// Each cycle takes at least 200ms.
			long elapsed = System.currentTimeMillis() - start;
			// Each pass takes at least 200 ms, so at most about five requests are made per second.
			if (200L > elapsed) {
				try {
					Thread.sleep(200L - elapsed);
				} catch (Exception e) {
				}
			}
		}// while

		running = false;
	}

	/**
	 * Read stream to string
	 */
	private String readStream(InputStream stream, boolean ignore) throws Exception {
		// Return Data
		String result = null;
		if (!ignore) {
			// Stream Buffer
			InputStreamReader iss = new InputStreamReader(stream);
			BufferedReader br = new BufferedReader(iss);
			// When the body is empty, response stays null and toString() throws, which fetch
			// passes on to run() as a failure.
			StringBuffer response = null;

			while (true) {
				String line = br.readLine();
				if (line == null)
					break;

				if (response == null) {
					response = new StringBuffer();
				} else {
					response.append("\n");
				}

				response.append(line);
			}

			// Free Stream-Buffer
			result = response.toString();
			br.close();
			iss.close();
		} else {
			// when ignore is just read once
			stream.read();
		}

		// Free Stream
		stream.close();

		// Return
		return result;
	}

	/**
	 * Fetch
	 */
	private String fetch(String urlAddress, boolean ignoreResponse) throws Exception {
		// The URL scheme decides the connection class, so the cast matches what openConnection
		// returns.
		boolean isHttps = urlAddress.startsWith("https");

		URL url;
		url = new URL(urlAddress);

		String response = null;

		if (isHttps) {
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			// Request Header
			conn.setRequestProperty("User-Agent", "Syletra android plug-in0.9.7.0.9.7");

			// Request Method
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			conn.connect();

			response = readStream(conn.getInputStream(), ignoreResponse);
		} else {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Request Header
			conn.setRequestProperty("User-Agent", "Syletra android plug-in0.9.7.0.9.7");

			// Request Method
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			conn.connect();

			response = readStream(conn.getInputStream(), ignoreResponse);
		}

		return response;
	}

}
