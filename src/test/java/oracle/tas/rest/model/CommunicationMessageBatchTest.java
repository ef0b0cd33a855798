/*
 * Tests CommunicationMessageBatch's in-memory aggregation and the JSON encoding of renderings. A
 * new batch starts with an empty log list, status messages are concatenated, and
 * resetAggregatedValues clears logs and counters while keeping the status text.
 * CommunicationMessageRendering.toBLOB turns a list into UTF-8 bytes of a JSON array whose objects
 * carry contentType, subject and data.
 */
package oracle.tas.rest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class CommunicationMessageBatchTest {

    @Test
    public void newBatchHasEmptyLogListAndStatusMessageAppends() {
        CommunicationMessageBatch b = new CommunicationMessageBatch();
        assertNotNull(b.getProcessedMessageLogs());
        assertTrue(b.getProcessedMessageLogs().isEmpty());
        b.appendStatusMessage("a\n");
        // No separator is added, so "a\n" then "b" yields "a\nb".
        b.appendStatusMessage("b");
        assertEquals("a\nb", b.getStatusMessage());
    }

    @Test
    public void resetClearsLogsAndCountersButKeepsStatusMessage() {
        CommunicationMessageBatch b = new CommunicationMessageBatch();
        b.getProcessedMessageLogs().add(new CommunicationMessageLog());
        b.incEmailPostCount(1);
        // Each call adds its argument: 1 + 2 = 3.
        b.incEmailPostCount(2);
        b.incRenderingElapsed(40);
        b.appendStatusMessage("failed");
        assertEquals(3, b.getEmailPostCount());
        b.resetAggregatedValues();
        assertTrue(b.getProcessedMessageLogs().isEmpty());
        assertEquals(0, b.getEmailPostCount());
        assertEquals(0, b.getRenderingElapsed());
        assertEquals("failed", b.getStatusMessage());
    }

    @Test
    public void renderingsBlobIsJsonArray() throws Exception {
        CommunicationMessageRendering r = new CommunicationMessageRendering();
        r.setContentType("text/html");
        r.setSubject("s\u00e9");
        r.setData("<html/>");
        // Decoding the bytes as UTF-8 and getting é back checks the blob's character encoding as
        // well as its JSON shape.
        JsonNode n = new ObjectMapper().readTree(new String(CommunicationMessageRendering.toBLOB(Arrays.asList(r)), "UTF-8"));
        assertEquals(1, n.size());
        assertEquals("text/html", n.get(0).get("contentType").getTextValue());
        assertEquals("s\u00e9", n.get(0).get("subject").getTextValue());
        assertEquals("<html/>", n.get(0).get("data").getTextValue());
    }
}
