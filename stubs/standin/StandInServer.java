/*
 * Stand-in for the kiosk's TMS server and for its web apps, which are not on these machines.
 * TMS API on localhost:8000 (state seeded from seed.json beside this file, kept in memory);
 * one page (page.html) on the web app ports, 3001 (River app) and 80 (PIN app), for any path.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer
{
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public final JsonObject state;
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        StandInServer server = new StandInServer(Path.of("stubs/standin/seed.json"));
        server.start(8000, 3001, 80);
        System.out.println("Stand-in TMS on localhost:8000, stand-in page on "
                + server.servers.stream().skip(1).map(web -> "localhost:" + web.getAddress().getPort()).toList());
    }

    public StandInServer(Path seed) throws IOException
    {
        state = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        JsonObject open = new JsonObject();
        open.addProperty("Start Date", state.get("openPeriodStart").getAsString());
        open.addProperty("End Date", "Current");
        open.add("Events", new JsonArray());
        state.getAsJsonArray("periods").add(open);
    }

    public void start(int tmsPort, int... pagePorts) throws IOException
    {
        HttpServer tms = HttpServer.create(new InetSocketAddress("localhost", tmsPort), 0);
        tms.createContext("/", this::handleTms);
        servers.add(tms);
        byte[] page = Files.readAllBytes(Path.of("stubs/standin/page.html"));
        for (int port : pagePorts)
        {
            try
            {
                HttpServer web = HttpServer.create(new InetSocketAddress("localhost", port), 0);
                web.createContext("/", exchange -> reply(exchange, "text/html", page));
                servers.add(web);
            }
            catch (IOException e)
            {
                System.out.println("Stand-in page not on localhost:" + port + ": " + e.getMessage());
            }
        }
        servers.forEach(HttpServer::start);
    }

    public void stop()
    {
        servers.forEach(server -> server.stop(0));
    }

    private void handleTms(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object answer;
        synchronized (state)
        {
            if (path.startsWith("/photo/"))
                answer = photo(path.substring("/photo/".length()), exchange.getRequestMethod(), body);
            else if (path.equals("/update"))
                answer = ("stand-in update " + state.get("version").getAsString()).getBytes(StandardCharsets.UTF_8);
            else
                answer = api(path, body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        if (answer instanceof byte[])
            reply(exchange, "application/octet-stream", (byte[]) answer);
        else
            reply(exchange, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject api(String path, JsonObject request)
    {
        JsonObject answer = status("Success");
        switch (path)
        {
            case "/ping" -> { }
            case "/state" -> answer = state;
            case "/version" -> answer.add("Version", state.get("version"));
            case "/inventory/get" -> answer.add("Cassettes", state.get("cassettes"));
            case "/inventory/set" -> setCassettes(request.getAsJsonArray("Cassettes"));
            case "/validate" -> answer = validate(request.get("Code").getAsString());
            case "/events" -> logEvent(request);
            case "/partial" -> request.getAsJsonArray("Codes").forEach(code -> {
                JsonObject ticket = ticket(code.getAsString());
                if (ticket != null)
                    ticket.add("Value", request.get("Amount Remaining"));
            });
            case "/period" -> answer = period(request.get("Period").getAsInt());
            case "/webcam" -> state.add("webcam", request);
            default -> answer = status("Failure");
        }
        return answer;
    }

    private void setCassettes(JsonArray cassettes)
    {
        JsonArray stored = state.getAsJsonArray("cassettes");
        for (JsonElement cassette : cassettes)
        {
            int number = cassette.getAsJsonObject().get("Cassette").getAsInt();
            stored.asList().removeIf(c -> c.getAsJsonObject().get("Cassette").getAsInt() == number);
            stored.add(cassette);
        }
        stored.asList().sort((a, b) -> a.getAsJsonObject().get("Cassette").getAsInt() - b.getAsJsonObject().get("Cassette").getAsInt());
    }

    private JsonObject ticket(String code)
    {
        for (JsonElement ticket : state.getAsJsonArray("tickets"))
            if (ticket.getAsJsonObject().get("Code").getAsString().equals(code))
                return ticket.getAsJsonObject();
        return null;
    }

    private JsonObject validate(String code)
    {
        JsonObject ticket = ticket(code);
        if (ticket == null)
            return message("Unknown ticket");
        if (ticket.get("Paid").getAsBoolean())
            return message("Ticket already paid");
        JsonObject answer = status("Success");
        answer.add("Value", ticket.get("Value"));
        return answer;
    }

    private void logEvent(JsonObject event)
    {
        JsonArray periods = state.getAsJsonArray("periods");
        periods.get(periods.size() - 1).getAsJsonObject().getAsJsonArray("Events").add(event);
        JsonObject ticket = ticket(event.get("Code").getAsString());
        if (ticket != null && event.get("Status").getAsString().equals("PAID"))
            ticket.addProperty("Paid", true);
    }

    private JsonObject period(int n)
    {
        JsonArray periods = state.getAsJsonArray("periods");
        if (n < 0 || n >= periods.size())
            return status("Failure");
        JsonObject period = periods.get(n).getAsJsonObject();
        double total = 0;
        int count = 0;
        for (JsonElement e : period.getAsJsonArray("Events"))
        {
            JsonObject event = e.getAsJsonObject();
            String status = event.get("Status").getAsString();
            String paid = status.equals("PARTIAL") ? event.get("Detail").getAsString().split("/")[0]
                    : status.equals("PAID") || status.equals("WITHDRAWN") ? event.get("Amount").getAsString() : null;
            if (paid != null)
            {
                total += Double.parseDouble(paid.replace("$", ""));
                count++;
            }
        }
        JsonObject answer = status("Success");
        answer.add("Start Date", period.get("Start Date"));
        answer.add("End Date", period.get("End Date"));
        answer.addProperty("Total Payouts", total);
        answer.addProperty("Number of Payouts", count);
        return answer;
    }

    private Object photo(String id, String method, byte[] body)
    {
        if (method.equals("POST"))
        {
            photos.put(id, body);
            return status("Success");
        }
        JsonObject answer = status(photos.containsKey(id) ? "Success" : "Failure");
        answer.addProperty("Bytes", photos.containsKey(id) ? photos.get(id).length : 0);
        return answer;
    }

    private static JsonObject status(String status)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", status);
        return answer;
    }

    private static JsonObject message(String message)
    {
        JsonObject answer = status("Failure");
        answer.addProperty("Message", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
