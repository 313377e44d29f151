// Stand-in for the catalog feed server: the home screens (homescreen_url, development base), the
// content feeds of playlists, their images (plain placeholders, feeds/img) and the EPG feeds of
// live channels, served as files from stubs/server/data. EPG files are day templates:
// "{day}T<time>" is that time of the day the app asks for (LoadJob sends day=yyyy-MM-dd and
// epg_id=<channel>) on this machine's clock, served in UTC as the feed's times are, so the
// programme guide is always current.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedStandIn {

    private FeedStandIn() {
    }

    /** GET /homescreen/<folder>/<file>, /feeds/<file> and /feeds/img/<image>: the file under data/ at that path. */
    static StandInServers.Response serveFile(StandInServers.Request request) throws IOException {
        Path file = resolve(request.path.substring(1));
        if (file == null) {
            return StandInServers.Response.notFound();
        }
        if (file.toString().endsWith(".png")) {
            return new StandInServers.Response(200, "image/png", Files.readAllBytes(file), null);
        }
        return StandInServers.Response.text(200, contentType(file), new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** GET /epg/[<file>]?day&epg_id: the channel's day template, filled in for that day. */
    static StandInServers.Response serveEpg(StandInServers.Request request) throws IOException {
        String name = request.path.substring("/epg/".length());
        Path file = resolve("epg/" + (name.isEmpty() ? request.param("epg_id") + ".xml" : name));
        if (file == null) {
            return StandInServers.Response.notFound();
        }
        String day = request.param("day");
        if (day.isEmpty()) {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }
        Matcher time = Pattern.compile("\\{day\\}T(\\d\\d:\\d\\d:\\d\\d)").matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuffer xml = new StringBuffer();
        try {
            while (time.find()) {
                time.appendReplacement(xml, utc.format(local.parse(day + "T" + time.group(1))));
            }
        } catch (ParseException e) {
            return StandInServers.Response.text(400, "text/plain", "bad day: " + day);
        }
        time.appendTail(xml);
        return StandInServers.Response.text(200, "text/xml", xml.toString());
    }

    /** A regular file below the data folder, or null (also for paths that climb out of it). */
    private static Path resolve(String relative) {
        Path root = StandInServers.dataDir().toAbsolutePath().normalize();
        Path file = root.resolve(relative).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml" : "text/plain";
    }
}
