/*
 * Holds every booking, call token and chat session in concurrent maps in memory, and reads rooms,
 * products, questions, ICE settings and the chat quota from the video seed. Schedules build slots
 * lazily through slot, which gives the same date, room and start the same id. A slot counts as
 * taken while any appointment that is not cancelled refers to it. The payment gateway in
 * PaymentRoutes moves an appointment from pending to confirmed through confirm. A token is then
 * issued only from five minutes before the start until the end, and the first token starts the
 * signalling server, which shares the token map.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SignallingServer;
import stubserver.StubServer;

/**
 * Video consultations and doctor chat. Each day every room of a specialty's video product offers
 * back-to-back slots from the seed; a booked slot is taken, an appointment is Pending (0) until its
 * payment confirms it (1), and only a confirmed appointment gets a call token while its slot is on.
 * Chat sessions count against the member's quota and keep their messages.
 */
public class VideoRoutes implements StubServer.Routes {
    public static final int PENDING = 0, CONFIRMED = 1, COMPLETED = 2, CANCELLED = 3;
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private final JsonObject seed = StubServer.seed("video");
    private final AtomicInteger ids = new AtomicInteger(100);
    /** slot id → {id, slot_starts, slot_duration, date, room_id} */
    private final Map<Integer, JsonObject> slots = new ConcurrentHashMap<>();
    /** "date room_id slot_starts" → slot id, so a slot keeps its id */
    private final Map<String, Integer> slotIds = new ConcurrentHashMap<>();
    /** appointment id → appointment (with its msisdn) */
    public final Map<Integer, JsonObject> appointments = new ConcurrentHashMap<>();
    /** call token → appointment id */
    public final Map<String, Integer> callTokens = new ConcurrentHashMap<>();
    /** chat session id → session {session_id, msisdn, date, messages} */
    public final Map<String, JsonObject> chats = new ConcurrentHashMap<>();
    /** msisdn → saved security answers */
    public final Map<String, JsonArray> answers = new ConcurrentHashMap<>();
    private SignallingServer signalling;

    @Override
    public void register(StubServer s) {
        s.get("/core/vasProducts/speciality/all", r -> StubServer.data(seed.get("specialities")));
        s.get("/core/vasProducts/doctors/all", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement p : seed.getAsJsonArray("products")) {
                if (p.getAsJsonObject().get("speciality").getAsString().equals(r.p("speciality"))) found.add(p);
            }
            return StubServer.data(found);
        });
        s.post("/api/v1/video/schedules", r -> ok(schedule(LocalDate.parse(r.p("date")), r.p("cc_id"))));
        s.post("/api/v1/video/schedule/book", r -> {
            JsonObject slot = slots.get(Integer.parseInt(r.p("slot_id")));
            if (slot == null || !slot.get("room_id").getAsString().equals(r.p("room_id")) || taken(slot)) {
                return fail("This time is no longer free.");
            }
            return ok(book(r.msisdn, slot, PENDING));
        });
        s.get("/api/v1/video/my-appointments", r -> {
            boolean history = "true".equals(r.p("history"));
            JsonArray mine = new JsonArray();
            for (JsonObject a : appointments.values()) {
                int status = a.get("status").getAsInt();
                if (a.get("msisdn").getAsString().equals(r.msisdn) && history == (status >= COMPLETED)) mine.add(a);
            }
            return ok(mine);
        });
        s.post("/api/v1/video/schedule/unbook", r -> {
            JsonObject a = mine(r);
            if (a == null || a.get("status").getAsInt() >= COMPLETED) return fail("No such appointment.");
            a.addProperty("status", CANCELLED);
            return ok(a);
        });
        s.post("/api/v1/video/schedule/token", r -> {
            JsonObject a = mine(r);
            if (a == null) return fail("No such appointment.");
            if (a.get("status").getAsInt() != CONFIRMED) return fail("The appointment is not paid.");
            LocalDateTime now = LocalDateTime.now();
            // For example, a 15-minute slot starting at 10:00 gives tokens from 09:55 up to, but
            // not including, 10:15.
            if (now.isBefore(start(a).minusMinutes(5)) || !now.isBefore(end(a))) return fail("The consultation is not on now.");
            String token = UUID.randomUUID().toString();
            callTokens.put(token, a.get("id").getAsInt());
            signalling();
            JsonObject res = ok(null);
            res.addProperty("data", token);
            return res;
        });
        s.get("/api/v1/video/ice-credentials", r -> {
            Integer id = callTokens.get(r.p("token", ""));
            if (id == null) return StubServer.error(401, "Unknown call token.");
            JsonObject body = new JsonObject();
            body.add("ice_config", seed.get("ice_config"));
            JsonObject info = new JsonObject();
            info.addProperty("end_time", end(appointments.get(id)).atZone(ZoneId.systemDefault())
                    .withZoneSameInstant(ZoneOffset.UTC).format(UTC_TIME));
            body.add("info", info);
            return body;
        });

        // doctor chat
        s.get("/has-active-session/{msisdn}", r -> {
            JsonObject res = new JsonObject();
            res.addProperty("has_session", activeChat(r.p("msisdn")) != null);
            return res;
        });
        s.get("/api/v1/doctor-chat/check", r -> {
            int quota = seed.get("max_chat_quota").getAsInt(), used = chatCount(r.msisdn);
            JsonObject res = new JsonObject();
            res.addProperty("status", used < quota);
            res.addProperty("max_chat_quota", quota);
            res.addProperty("chat_count", used);
            return res;
        });
        s.get("/core/securityAnswers/{msisdn}", r -> StubServer.data(answers.getOrDefault(r.p("msisdn"), new JsonArray())));
        s.get("/core/sequrityQuestions", r -> StubServer.data(seed.get("security_questions")));
        s.post("/sessions", r -> {
            JsonObject session = activeChat(r.msisdn);
            if (session == null) {
                if (chatCount(r.msisdn) >= seed.get("max_chat_quota").getAsInt()) return fail("You have no chat session left.");
                session = new JsonObject();
                session.addProperty("session_id", UUID.randomUUID().toString());
                session.addProperty("msisdn", r.msisdn);
                session.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                session.add("messages", new JsonArray());
                chats.put(session.get("session_id").getAsString(), session);
            }
            return session;
        });
        s.get("/sessions/{id}/messages", r -> {
            JsonObject session = chats.get(r.p("id"));
            return session == null || !session.get("msisdn").getAsString().equals(r.msisdn)
                    ? StubServer.error(404, "No such chat.") : session.get("messages");
        });
        s.post("/sessions/{id}/messages", r -> {
            JsonObject session = chats.get(r.p("id"));
            if (session == null || !session.get("msisdn").getAsString().equals(r.msisdn)) return StubServer.error(404, "No such chat.");
            return addMessage(session, "member", r.p("message", ""));
        });
        s.get("/chat-history/{msisdn}", r -> {
            JsonArray list = new JsonArray();
            chats.values().stream().filter(c -> c.get("msisdn").getAsString().equals(r.p("msisdn")))
                    .sorted((a, b) -> a.get("date").getAsString().compareTo(b.get("date").getAsString()))
                    .forEach(c -> {
                        JsonObject row = new JsonObject();
                        row.add("session_id", c.get("session_id"));
                        row.add("date", c.get("date"));
                        JsonArray messages = c.getAsJsonArray("messages");
                        row.addProperty("last_message", messages.size() == 0 ? "" : messages.get(messages.size() - 1)
                                .getAsJsonObject().get("message").getAsString());
                        list.add(row);
                    });
            return list;
        });
        // chat home's "Ask a doctor", opened in the browser
        s.open("GET", "/ask-a-doctor", r -> "<!DOCTYPE html><html><body><h1>Ask a doctor</h1>"
                + "<p>Write your question in the app's doctor chat; a doctor answers you there.</p></body></html>");
    }

    /** The free slots of a product's rooms on a day, each room with the slots that have not ended. */
    private JsonArray schedule(LocalDate date, String vasCode) {
        JsonArray rooms = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject seedRoom = e.getAsJsonObject();
            if (!seedRoom.get("vas_code").getAsString().equals(vasCode)) continue;
            int duration = seedRoom.get("slot_duration").getAsInt();
            JsonArray free = new JsonArray();
            // The day is cut into 24 * 60 / duration slots from midnight, so 30 minutes gives 48
            // slots; any remainder at the end of the day gets no slot.
            for (int i = 0; i < 24 * 60 / duration; i++) {
                LocalTime t = LocalTime.MIN.plusMinutes((long) i * duration);
                JsonObject slot = slot(date, seedRoom.get("room_id").getAsInt(), t, duration);
                if (end(date, t, duration).isAfter(LocalDateTime.now()) && !taken(slot)) free.add(slot(slot));
            }
            JsonObject room = new JsonObject();
            room.add("room_id", seedRoom.get("room_id"));
            room.add("gender", seedRoom.get("gender"));
            room.add("slots", free);
            rooms.add(room);
        }
        return rooms;
    }

    private JsonObject slot(LocalDate date, int roomId, LocalTime start, int duration) {
        String key = date + " " + roomId + " " + start;
        // A slot id is made once per date, room and start key, so listing a schedule again returns
        // the same ids. The ids counter also numbers appointments, so slot and appointment ids
        // never repeat.
        int id = slotIds.computeIfAbsent(key, k -> ids.incrementAndGet());
        return slots.computeIfAbsent(id, k -> {
            JsonObject slot = new JsonObject();
            slot.addProperty("id", id);
            slot.addProperty("slot_starts", start.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            slot.addProperty("slot_duration", duration);
            slot.addProperty("date", date.toString());
            slot.addProperty("room_id", roomId);
            return slot;
        });
    }

    /** The slot as the app reads it: id, start and duration. */
    private static JsonObject slot(JsonObject slot) {
        JsonObject out = new JsonObject();
        out.add("id", slot.get("id"));
        out.add("slot_starts", slot.get("slot_starts"));
        out.add("slot_duration", slot.get("slot_duration"));
        return out;
    }

    private boolean taken(JsonObject slot) {
        return appointments.values().stream().anyMatch(a -> a.get("status").getAsInt() != CANCELLED
                && a.getAsJsonObject("slot").get("id").equals(slot.get("id")));
    }

    /** Books a room's slot for a member (the tests also use it to set up a consultation). */
    public JsonObject book(String msisdn, LocalDate date, int roomId, LocalTime start, int status) {
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("room_id").getAsInt() == roomId) return book(msisdn, slot(date, roomId, start, room.get("slot_duration").getAsInt()), status);
        }
        throw new IllegalArgumentException("no room " + roomId);
    }

    private JsonObject book(String msisdn, JsonObject slot, int status) {
        JsonObject room = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("room_id").equals(slot.get("room_id"))) {
                room.add("room_id", slot.get("room_id"));
                room.add("gender", e.getAsJsonObject().get("gender"));
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", ids.incrementAndGet());
        a.addProperty("status", status);
        a.add("appointment_schedule_date", slot.get("date"));
        a.add("slot", slot(slot));
        a.add("room", room);
        a.addProperty("msisdn", msisdn);
        appointments.put(a.get("id").getAsInt(), a);
        return a;
    }

    /** A paid appointment: the payment's confirmation of the member's pending appointment; false if there is none. */
    public boolean confirm(String msisdn, String appointmentId) {
        JsonObject a = appointments.get(Integer.parseInt(appointmentId));
        if (a == null || !a.get("msisdn").getAsString().equals(msisdn) || a.get("status").getAsInt() != PENDING) return false;
        a.addProperty("status", CONFIRMED);
        return true;
    }

    private JsonObject mine(StubServer.Req r) {
        JsonObject a = appointments.get(Integer.parseInt(r.p("appoinment_id", "0")));
        return a != null && a.get("msisdn").getAsString().equals(r.msisdn) ? a : null;
    }

    private static LocalDateTime start(JsonObject a) {
        return LocalDateTime.of(LocalDate.parse(a.get("appointment_schedule_date").getAsString()),
                LocalTime.parse(a.getAsJsonObject("slot").get("slot_starts").getAsString()));
    }

    private static LocalDateTime end(JsonObject a) {
        return start(a).plusMinutes(a.getAsJsonObject("slot").get("slot_duration").getAsInt());
    }

    private static LocalDateTime end(LocalDate date, LocalTime start, int duration) {
        return LocalDateTime.of(date, start).plusMinutes(duration);
    }

    /** The signalling server of the calls, started with the first call token. */
    public synchronized SignallingServer signalling() {
        if (signalling == null) signalling = new SignallingServer(seed.get("signalling_port").getAsInt(), callTokens);
        return signalling;
    }

    /** The member's chat session of the last half hour, or null. */
    private JsonObject activeChat(String msisdn) {
        // Dates are compared as yyyy-MM-dd HH:mm:ss text, which sorts in time order. A session
        // counts as active only if it began after now minus 30 minutes, while chatCount counts
        // every session, active or not.
        String since = LocalDateTime.now().minusMinutes(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return chats.values().stream().filter(c -> c.get("msisdn").getAsString().equals(msisdn)
                && c.get("date").getAsString().compareTo(since) > 0).findFirst().orElse(null);
    }

    private int chatCount(String msisdn) {
        return (int) chats.values().stream().filter(c -> c.get("msisdn").getAsString().equals(msisdn)).count();
    }

    /** Adds a message to a chat session; the tests write the doctor's replies through it. */
    public JsonObject addMessage(JsonObject session, String from, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("message", message);
        m.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        session.getAsJsonArray("messages").add(m);
        return m;
    }

    /** Saves a member's answer to a security question after the OTP check: {error, message}. */
    public JsonObject saveAnswer(String msisdn, int questionId, String answer) {
        boolean found = false;
        for (JsonElement q : seed.getAsJsonArray("security_questions")) {
            if (q.getAsJsonObject().get("id").getAsInt() != questionId) continue;
            saveAnswer(msisdn, q.getAsJsonObject().get("question").getAsString(), answer);
            found = true;
        }
        JsonObject res = new JsonObject();
        res.addProperty("error", !found);
        res.addProperty("message", found ? "Your answer is saved." : "No such question.");
        return res;
    }

    /** Saves a member's security answer (the OTP reset does it; the tests set one up with it). */
    public void saveAnswer(String msisdn, String question, String answer) {
        JsonObject a = new JsonObject();
        a.addProperty("msisdn", msisdn);
        a.addProperty("question", question);
        a.addProperty("answer", answer);
        JsonArray list = new JsonArray();
        list.add(a);
        // Each save replaces the member's whole list, so only the last answer is kept.
        answers.put(msisdn, list);
    }

    private static JsonObject ok(Object data) {
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        if (data != null) res.add("data", data instanceof JsonElement ? (JsonElement) data : StubServer.GSON.toJsonTree(data));
        return res;
    }

    private static JsonObject fail(String error) {
        JsonObject res = new JsonObject();
        res.addProperty("success", false);
        res.addProperty("error", error);
        return res;
    }
}
