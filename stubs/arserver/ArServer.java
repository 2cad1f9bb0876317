// Stand-in for the AR price server (the fixed hosts in com.pritelor.okbankar.NetworkManager and BuildingMarker): a
// small HTTP server answering POST .../request.json from its own data file (buildings.json beside it). srchFlg 11
// lists the buildings inside the box given, 13 a building's dongs, 14 a dong's hos by area and 22 a ho's prices.
// Run: java -cp <class path> arserver.ArServer [port] [data file]; the setting security.arserver points the app here.
package arserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ArServer {
    private final JsonArray buildings;
    private final HttpServer server;

    public ArServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            buildings = JsonParser.parseReader(reader).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ArServer server = new ArServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/arserver/buildings.json");
        System.out.println("AR server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int code = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonArray list = answer(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data"));
            JsonObject subEai = new JsonObject();
            subEai.add("oCOYB00DVOList", list);
            JsonObject dto = new JsonObject();
            dto.add("subEai", subEai);
            JsonObject response = new JsonObject();
            response.add("SArRlesMrvlInqrOutDto", dto);
            out = new Gson().toJson(response).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonArray answer(JsonObject data) {
        JsonArray list = new JsonArray();
        String flag = text(data, "srchFlg");
        if (flag.equals("11")) {
            for (JsonElement element : buildings) {
                JsonObject building = element.getAsJsonObject();
                if (within(building.get("bldnCrdnLtd").getAsDouble(), data, "mnLtdCrdn", "mxLtdCrdn")
                        && within(building.get("bldnCrdnLngd").getAsDouble(), data, "mnLngdCrdn", "mxLngdCrdn")) {
                    list.add(summary(building));
                }
            }
            return list;
        }
        JsonObject building = find(buildings, "hsngSqno", text(data, "hsngCd"));
        if (building == null) return list;
        String sqms = text(data, "sqms");
        JsonArray dongs = building.getAsJsonArray("dongs");
        if (flag.equals("13")) {
            List<String> names = new ArrayList<>();
            for (JsonElement dong : dongs) {
                if (sqms.isEmpty() || !hos(dong.getAsJsonObject(), sqms).isEmpty()) {
                    names.add(text(dong.getAsJsonObject(), "code") + ":" + text(dong.getAsJsonObject(), "name"));
                }
            }
            list.add(dongHo(building, String.join(",", names), "", sqms.isEmpty() ? 0 : Double.parseDouble(sqms)));
        } else if (flag.equals("14")) {
            JsonObject dong = find(dongs, "code", text(data, "dngCd"));
            if (dong == null) return list;
            for (String area : areas(dong)) {
                if (!sqms.isEmpty() && Double.parseDouble(sqms) != Double.parseDouble(area)) continue;
                List<String> names = new ArrayList<>();
                for (JsonObject ho : hos(dong, area)) names.add(text(ho, "code") + ":" + text(ho, "name"));
                list.add(dongHo(building, text(dong, "code"), String.join(",", names), Double.parseDouble(area)));
            }
        } else if (flag.equals("22")) {
            JsonObject dong = find(dongs, "code", text(data, "dngCd"));
            JsonObject ho = dong == null ? null : find(dong.getAsJsonArray("hos"), "code", text(data, "hoCd"));
            if (ho == null) return list;
            JsonObject quote = new JsonObject();
            quote.add("gnrlMrvlPrwn", ho.get("gnrl"));
            quote.add("pspcMrvlPrwn", ho.get("pspc"));
            quote.add("lwrnMrvlPrwn", ho.get("lwrn"));
            list.add(quote);
        }
        return list;
    }

    // The building's own facts, its areas, and its price range over all hos: the lowest, highest and mean.
    private static JsonObject summary(JsonObject building) {
        JsonObject out = building.deepCopy();
        out.remove("dongs");
        TreeSet<Double> areas = new TreeSet<>();
        long low = Long.MAX_VALUE, high = 0, sum = 0, count = 0;
        for (JsonElement dong : building.getAsJsonArray("dongs")) {
            for (JsonElement element : dong.getAsJsonObject().getAsJsonArray("hos")) {
                JsonObject ho = element.getAsJsonObject();
                areas.add(ho.get("sqms").getAsDouble());
                low = Math.min(low, ho.get("lwrn").getAsLong());
                high = Math.max(high, ho.get("pspc").getAsLong());
                sum += ho.get("gnrl").getAsLong();
                count++;
            }
        }
        List<String> texts = new ArrayList<>();
        for (Double area : areas) texts.add(String.valueOf(area));
        out.addProperty("hapExusSqms", String.join(",", texts));
        out.addProperty("lwrnMrvlPrwn", count == 0 ? 0 : low);
        out.addProperty("pspcMrvlPrwn", high);
        out.addProperty("gnrlMrvlPrwn", count == 0 ? 0 : sum / count);
        return out;
    }

    private static JsonObject dongHo(JsonObject building, String dngList, String hoList, double exusSqms) {
        JsonObject out = new JsonObject();
        out.addProperty("hsngSqno", text(building, "hsngSqno"));
        out.addProperty("dngList", dngList);
        out.addProperty("hoList", hoList);
        out.addProperty("exusSqms", exusSqms);
        return out;
    }

    private static TreeSet<String> areas(JsonObject dong) {
        TreeSet<String> areas = new TreeSet<>();
        for (JsonElement ho : dong.getAsJsonArray("hos")) areas.add(text(ho.getAsJsonObject(), "sqms"));
        return areas;
    }

    private static List<JsonObject> hos(JsonObject dong, String sqms) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement ho : dong.getAsJsonArray("hos")) {
            if (ho.getAsJsonObject().get("sqms").getAsDouble() == Double.parseDouble(sqms)) out.add(ho.getAsJsonObject());
        }
        return out;
    }

    private static boolean within(double value, JsonObject data, String min, String max) {
        return value >= Double.parseDouble(text(data, min)) && value <= Double.parseDouble(text(data, max));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), key).equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
