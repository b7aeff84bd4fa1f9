package app.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.codec.ServerSentEvent;

/** Events of the sharing server's notification stream, as they reach the registered handlers. */
class NotificationServiceTest {

	@Test
	void streamEventsReachHandlersByKind() {
		List<String> seen = new ArrayList<>();
		NotificationHandler handler = new NotificationHandler() {
			@Override
			public void onResource(ResourceNotification notification) {
				seen.add("resource " + notification.getResourceName());
			}

			@Override
			public void onConnected(ConnectedNotification notification) {
				seen.add("connected");
			}
		};
		// INSTANCE is shared, so the handler is removed in finally and sees no other test's
		// events.
		NotificationService.INSTANCE.addEventHandler(handler);
		try {
			NotificationService.INSTANCE.handleEvent(ServerSentEvent.builder("{\"type\": \"CONNECTED\"}").build());
			// A CHANGED event of objectType RESOURCE reaches onResource with its resourceName.
			NotificationService.INSTANCE.handleEvent(ServerSentEvent.builder(
					"{\"type\": \"CHANGED\", \"objectType\": \"RESOURCE\", \"resourceId\": \"r1\", \"resourceName\": \"orders export\"}").build());
			// blank and unreadable payloads are dropped
			NotificationService.INSTANCE.handleEvent(ServerSentEvent.builder(" ").build());
			// The order is arrival order; the blank event adds nothing.
			assertEquals(List.of("connected", "resource orders export"), seen);
			// The CONNECTED event sets this flag as well as reaching onConnected.
			assertTrue(NotificationService.INSTANCE.connectedEventReceived);
		} finally {
			NotificationService.INSTANCE.removeNotificationHandler(handler);
		}
	}
}
