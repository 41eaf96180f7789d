/*
 * Sends JSON to the TMS over HTTP and returns the parsed JSON reply, or a Status/Message failure
 * object built from the caught exception. An instance holds a host and port and builds URLs from
 * them. The static sendGet and sendPost take full URLs, and all requests share one HttpClient with
 * a 3-second connect timeout.
 */
package utilities;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.json.Json;
import javax.json.JsonObject;

/** The kiosk's link to its TMS server. Requests never return null: a failure is a Status "Failure" object. */
public class ServerConnection
{
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    private final String host;
    private final int port;

    public ServerConnection(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public ServerConnection()
    {
        this("localhost", 8000);
    }

    public String getBaseUrl()
    {
        return "http://" + host + ":" + port + "/";
    }

    public boolean pingTMS()
    {
        // A failed request yields Status "Failure", and a reply without a Status key yields "", so
        // both give false.
        return "Success".equals(sendGet(getBaseUrl() + "ping").getString("Status", ""));
    }

    public boolean isServerReachable()
    {
        try (Socket socket = new Socket())
        {
            // This only opens a TCP connection, with a 2-second timeout. No HTTP is exchanged, so
            // a reachable port does not show that the TMS answers requests.
            socket.connect(new InetSocketAddress(host, port), 2000);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public JsonObject submitRequest(JsonObject request, String endpoint)
    {
        return sendPost(request, getBaseUrl() + endpoint);
    }

    public static JsonObject sendPost(JsonObject body, String url)
    {
        return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    public static JsonObject sendGet(String url)
    {
        return send(HttpRequest.newBuilder(URI.create(url)).GET());
    }

    private static JsonObject send(HttpRequest.Builder request)
    {
        try
        {
            // The 10-second timeout covers the whole exchange. The body is parsed whatever the
            // HTTP status code is.
            HttpResponse<String> response = CLIENT.send(request.timeout(Duration.ofSeconds(10)).build(),
                    HttpResponse.BodyHandlers.ofString());
            return stringToJson(response.body());
        }
        catch (Exception e)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "TMS request failed: " + e);
            // String.valueOf turns a null message into "null", because the JSON builder rejects
            // null values. Parse errors thrown by stringToJson also end up here.
            return Json.createObjectBuilder().add("Status", "Failure").add("Message", String.valueOf(e.getMessage())).build();
        }
    }

    public static JsonObject stringToJson(String json)
    {
        // Throws a runtime exception if the text is not a single JSON object.
        return Json.createReader(new StringReader(json)).readObject();
    }
}
