// Stand-in for the LMS server that the Android app talks to, written for tests and the start command.
// The server's state and answers: every answer is computed from the seed (seed.json) and from what
// the app has uploaded, kept in memory while the server runs. Callers synchronize on this object.
package lmsstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

final class Lms {
    /** An answer that is not a JSON object: bytes with their HTTP status and content type. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One attempt at an assessment: issued by jxGetPaperData, filled in by jxForwardSync. */
    private static final class Attempt {
        long uprId, mobileId, start, end, created, updated;
        int userId, trainingObjectId, number, score, status = -1;
        boolean finished;
        String result = "Incomplete";
        final List<long[]> upas = new ArrayList<>(); // {upa id, section id, question id}
        final Map<Long, String> marked = new HashMap<>(); // upa id -> marked_answers
        final Map<String, String> state = new HashMap<>(); // paper state variable -> value
    }

    private static final String EXPIRED = "Your account has expired. Please contact your administrator.";
    private static final String OLD_APP = "This version of the app is no longer supported. Please update the app.";
    private static final String BAD_TOKEN = "Your session is not valid. Please log in again.";
    private static final Gson GSON = new Gson();

    private final JsonObject seed;
    private final Content content;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<Integer> expired = new HashSet<>();
    private String minimumVersion;
    private final Map<Integer, JsonObject> courseSessions = new LinkedHashMap<>(); // by training object id
    private final Map<Integer, JsonObject> paperSessions = new LinkedHashMap<>(); // by training object id
    private final Map<Long, JsonObject> questions = new HashMap<>();
    private final Map<String, JsonObject> courseRecords = new TreeMap<>(); // "user/to/kind/attempt"
    private final Map<Long, Attempt> attempts = new LinkedHashMap<>(); // by upr id
    private final List<JsonObject> queries = new ArrayList<>();
    private final Map<Integer, Integer> libraryClicks = new HashMap<>();
    private final List<JsonObject> deletionLogs = new ArrayList<>();
    private long nextUprId = 50001;
    private long nextUpaId = 70001;
    private long nextQueryId = 1;

    Lms(JsonObject seed, Content content, String base) {
        this.seed = seed;
        this.content = content;
        this.base = base;
        for (JsonObject user : list(seed, "users")) {
            users.add(user.deepCopy());
        }
        index(list(seed, "course_sessions"), list(seed, "paper_sessions"));
        for (JsonObject training : list(seed, "trainings")) {
            index(list(training, "course_sessions"), list(training, "paper_sessions"));
        }
        for (JsonObject paper : list(seed, "papers")) {
            for (JsonObject section : list(paper, "sections")) {
                for (JsonObject question : list(section, "questions")) {
                    questions.put(l(question, "id", 0), question);
                }
            }
        }
        for (JsonObject query : list(seed, "expert_queries")) {
            queries.add(query.deepCopy());
            nextQueryId = Math.max(nextQueryId, l(query, "id", 0) + 1);
        }
    }

    void expire(String username) {
        JsonObject user = user(username);
        if (user == null) {
            throw new IllegalArgumentException("No such user: " + username);
        }
        expired.add(i(user, "id"));
    }

    void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** Answers one request: a JsonObject (sent as JSON, status 200) or a Raw. */
    Object handle(String path, String route, JsonObject p) {
        if (path.startsWith("/online/")) {
            return onlineFile(path.substring("/online/".length()));
        }
        if (route.startsWith("mobile/api_v") && route.indexOf('/', 12) > 0) {
            int slash = route.indexOf('/', 12);
            return api(route.substring(slash + 1), route.substring(12, slash), p);
        }
        switch (route) {
            case "lmx/webService/jxListener":
                return setup(p);
            case "lmx/webService/logo":
                return new Raw(200, "image/png", content.image(s(seed.getAsJsonObject("organisation"), "color_theme")));
            case "test/play/getFile":
                return media(i(p, "mediaID", -1));
            case "scorm/ScormCourse/runMobileScorm":
                return onlinePage(i(p, "trainingObjectId", -1), s(p, "token"));
            case "mobile/dashboard/card":
                return card(s(p, "id"), s(p, "token"));
            default:
                return notFound("No such route: " + route);
        }
    }

    private Object api(String action, String version, JsonObject p) {
        Integer uid = tokens.get(s(p, "token"));
        boolean old = tooOld(version);
        boolean gone = uid != null && expired.contains(uid);
        if (action.equals("jxForwardSync")) {
            // A re-sent upload marked old_api_sync is the app's last upload before it wipes itself.
            boolean last = p.has("old_api_sync");
            return forwardSync(uid, p, old && !last, gone && !last);
        }
        if (action.equals("getContent")) {
            return coursePackage(p);
        }
        if (old) {
            return obj("error", 1, "version_error", 1, "msg", obj("system", OLD_APP), "success", 0, "message", OLD_APP);
        }
        switch (action) {
            case "jxAuthenticate":
                return login(s(p, "username"), s(p, "password"));
            case "jxResetPassword":
                return resetPassword(s(p, "email"));
            case "jxRegisterUser":
                return register(p);
            case "jxGetLeaderboard":
                return leaderboard(i(p, "training_object_id", -1));
            default:
                break;
        }
        if (uid == null) {
            return fail("system", BAD_TOKEN);
        }
        if (gone) {
            return obj("error", 1, "bytecasting_error", 1, "msg", obj("system", EXPIRED));
        }
        switch (action) {
            case "jxGetCourses":
                return ok(courses(list(seed, "course_sessions"), uid));
            case "jxGetPapers":
                return ok(papers(list(seed, "paper_sessions"), uid));
            case "jxGetTrainingManifest":
                return ok(trainings(uid));
            case "jxGetAnnouncements":
                return announcements();
            case "jxGetAskExpertQuery":
                return expertQueries(userById(uid));
            case "jxAskExpertQuery":
                return askExpert(userById(uid), s(p, "querySubject"), s(p, "query"));
            case "jxGetCalendar":
                return calendar();
            case "jxGetLibrary":
                return library(i(p, "categoryId", 0));
            case "jxSetLibraryClicks":
                return libraryClick(i(p, "courseId", -1));
            case "jxGetPaperData":
                return paperData(uid, i(p, "training_object_id", -1));
            case "jxGetPaperPreviousAttempts":
                return previousAttempts(uid, i(p, "trainingObjectId", -1));
            case "jxCourseAutoDeletionData":
                return storeDeletionLogs(uid, array(p, "courseDeletionLogs"));
            default:
                return notFound("No such action: " + action);
        }
    }

    // ---------------------------------------------------------------- setup, login, accounts

    private JsonObject setup(JsonObject p) {
        JsonObject org = seed.getAsJsonObject("organisation");
        String name = s(p, "company_name");
        String code = s(p, "company_passcode");
        if (name == null || code == null || !name.trim().equalsIgnoreCase(s(org, "name"))
                || !code.trim().equals(s(org, "passcode"))) {
            return fail("system", "Unknown organisation name or wrong passcode.");
        }
        return ok(obj("data", obj("instance_url", base, "logo_url", base + "index.php?r=lmx/webService/logo",
                "company_label", s(org, "label"), "company_color_theme", s(org, "color_theme"),
                "company_color_text", s(org, "color_text"), "company_username_label", s(org, "username_label"),
                "company_password_label", s(org, "password_label"))));
    }

    private JsonObject login(String username, String password) {
        JsonObject user = user(username);
        if (user == null || !s(user, "password").equals(password)) {
            return fail("login", "Invalid username or password.");
        }
        int id = i(user, "id");
        if (expired.contains(id)) {
            return obj("error", 1, "bytecasting_error", 1, "msg", obj("system", EXPIRED));
        }
        String token = String.format("%032x", new BigInteger(128, random));
        tokens.put(token, id);
        return ok(obj("id", id, "token", token, "full_name", s(user, "full_name"),
                "preference_settings", seed.get("preference_settings")));
    }

    private JsonObject resetPassword(String email) {
        if (blank(email)) {
            return ok(obj("error", 1, "message", "Please enter your e-mail address."));
        }
        for (JsonObject user : users) {
            if (email.trim().equalsIgnoreCase(s(user, "email"))) {
                return ok(obj("error", 0, "message", "A link to reset your password has been sent to " + s(user, "email") + "."));
            }
        }
        return ok(obj("error", 1, "message", "No account uses the e-mail address " + email.trim() + "."));
    }

    private JsonObject register(JsonObject p) {
        String name = s(p, "fullName");
        String email = s(p, "email");
        String mobile = s(p, "mobileNo");
        String password = s(p, "password");
        String problem = null;
        if (blank(name) || blank(email) || blank(mobile) || blank(password)) {
            problem = "Please fill in every field.";
        } else if (!email.contains("@")) {
            problem = "Please enter a valid e-mail address.";
        } else if (!password.equals(s(p, "confirmPassword"))) {
            problem = "The passwords do not match.";
        } else if (user(email) != null) {
            problem = "An account with this e-mail address already exists.";
        }
        if (problem != null) {
            return obj("error", 1, "success", 0, "message", problem);
        }
        int id = 0;
        for (JsonObject user : users) {
            id = Math.max(id, i(user, "id"));
        }
        users.add(obj("id", id + 1, "username", email.trim(), "password", password, "email", email.trim(),
                "full_name", name.trim(), "mobile", mobile.trim()));
        return obj("error", 0, "success", 1, "message", "Registration successful. Log in with your e-mail address.");
    }

    // ---------------------------------------------------------------- manifests

    private JsonArray courses(List<JsonObject> sessions, int uid) {
        JsonArray out = new JsonArray();
        for (JsonObject session : sessions) {
            JsonObject course = byId(list(seed, "courses"), i(session, "course_id"));
            JsonObject entry = byId(list(seed, "contents"), i(course, "content_id"));
            Content.Pack pack = content.pack(entry, i(course, "id"));
            int to = i(session, "training_object_id");
            out.add(obj("id", i(course, "id"), "training_object_id", to,
                    "training_object_course_id", i(session, "training_object_course_id"), "training_object_type", 1,
                    "name", s(course, "name"), "description", s(course, "description"),
                    "start_time", i(session, "start_time"), "end_time", i(session, "end_time"),
                    "max_attempts", i(session, "max_attempts"), "content_id", i(entry, "id"), "type", i(entry, "type"),
                    "size", kb(pack.zip.length), "uncompressed_size", kb(pack.rawBytes), "extension", s(entry, "extension"),
                    "course_created_date", l(course, "created", 0), "digital_library", 0,
                    "previous_attempts", courseAttempts(uid, to)));
        }
        return out;
    }

    private JsonObject courseAttempts(int uid, int to) {
        JsonArray scorm = new JsonArray();
        JsonObject other = null;
        for (JsonObject record : records(uid, to)) {
            if (record.has("tracks")) {
                scorm.add(scormRecord(record));
            } else {
                other = obj("attempt", i(record, "attempt"), "status", s(record, "status"),
                        "created", l(record, "created", 0), "updated", l(record, "updated", 0));
            }
        }
        JsonObject out = new JsonObject();
        if (scorm.size() > 0) {
            out.add("course_scorm", scorm);
        }
        if (other != null) {
            out.add("course_other", other);
        }
        return out;
    }

    /** A stored SCORM record as the app reads it; missing values come from the SCORM tracks. */
    private JsonObject scormRecord(JsonObject record) {
        JsonObject tracks = record.getAsJsonObject("tracks");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> track : tracks.entrySet()) {
            JsonObject value = track.getValue().getAsJsonObject();
            data.add(obj("parameter", track.getKey(), "value", s(value, "value"),
                    "created", l(value, "created", 0), "updated", l(value, "updated", 0)));
        }
        return obj("attempt", i(record, "attempt"),
                "status", first(s(record, "status"), track(tracks, "cmi.core.lesson_status"), "incomplete"),
                "score", first(s(record, "score"), track(tracks, "cmi.core.score.raw"), ""),
                "maxscore", first(s(record, "maxscore"), track(tracks, "cmi.core.score.max"), ""),
                "created", l(record, "created", 0), "updated", l(record, "updated", 0), "trackingData", data);
    }

    private JsonArray papers(List<JsonObject> sessions, int uid) {
        JsonArray out = new JsonArray();
        for (JsonObject session : sessions) {
            JsonObject paper = byId(list(seed, "papers"), i(session, "paper_id"));
            int to = i(session, "training_object_id");
            JsonArray sections = new JsonArray();
            for (JsonObject section : list(paper, "sections")) {
                sections.add(obj("id", i(section, "id"), "name", s(section, "name"), "instructions", s(section, "instructions")));
            }
            out.add(obj("id", i(paper, "id"), "name", s(paper, "name"), "duration", i(paper, "duration"),
                    "instruction", s(paper, "instruction"), "start_time", i(session, "start_time"),
                    "end_time", i(session, "end_time"), "max_attempts", i(session, "max_attempts"), "sections", sections,
                    "training_object_id", to, "training_object_paper_id", i(session, "training_object_paper_id"),
                    "training_object_type", 3, "back_tracing", i(paper, "back_tracing", 1),
                    "previous_attempts", attemptList(uid, to)));
        }
        return out;
    }

    private JsonArray trainings(int uid) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list(seed, "trainings")) {
            out.add(obj("id", i(t, "id"), "training_category_id", i(t, "category_id"),
                    "training_category_name", s(t, "category_name"), "training_created_date", l(t, "created", 0),
                    "end_date", l(t, "end_date", 0), "name", s(t, "name"), "description", s(t, "description"),
                    "training_objects", obj("courses", courses(list(t, "course_sessions"), uid),
                            "assessments", papers(list(t, "paper_sessions"), uid))));
        }
        return out;
    }

    private JsonObject announcements() {
        JsonArray result = new JsonArray();
        for (JsonObject a : list(seed, "announcements")) {
            result.add(obj("title", s(a, "title"), "message", s(a, "message"), "announcer", obj("name", s(a, "announcer"))));
        }
        return ok(obj("success", "1", "message", "", "result", result));
    }

    private JsonObject calendar() {
        JsonObject calendar = seed.getAsJsonObject("calendar");
        JsonArray classroom = calendarTrainings(list(calendar, "classroom"), true);
        JsonArray digital = calendarTrainings(list(calendar, "digital"), false);
        return ok(obj("classroomCount", classroom.size(), "classroomTrainings", classroom,
                "digitalCount", digital.size(), "digitalTrainings", digital));
    }

    private JsonArray calendarTrainings(List<JsonObject> trainings, boolean classroom) {
        long today = now() / 86400 * 86400;
        JsonArray out = new JsonArray();
        for (JsonObject training : trainings) {
            JsonArray days = new JsonArray();
            for (JsonObject ilt : list(training, "ilt")) {
                long start = today + 86400L * i(ilt, "start_in_days");
                JsonObject day = obj("IltName", s(ilt, "name"), "startDate", start,
                        "endDate", start + 86400L * i(ilt, "days") - 1, "dayCount", i(ilt, "days"));
                if (classroom) {
                    day.add("trainer", obj("name", s(ilt, "trainer")));
                    day.add("location", obj("name", s(ilt, "location")));
                }
                days.add(day);
            }
            out.add(obj("id", i(training, "id"), "name", s(training, "name"), "IltData", days));
        }
        return out;
    }

    // ---------------------------------------------------------------- ask the expert, library

    private JsonObject expertQueries(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject q : queries) {
            if (s(user, "username").equals(s(q, "user"))) {
                out.add(obj("id", l(q, "id", 0), "query", obj("subject", s(q, "subject"), "query", s(q, "query"),
                        "reply", q.get("reply")), "replied_by", obj("name", first(s(q, "replied_by"), ""))));
            }
        }
        return ok(out);
    }

    private JsonObject askExpert(JsonObject user, String subject, String text) {
        if (blank(subject) || blank(text)) {
            return fail("system", "Please enter a subject and a query.");
        }
        JsonObject query = null;
        for (JsonObject q : queries) {
            if (s(user, "username").equals(s(q, "user"))) {
                query = q;
            }
        }
        // A repeat of the user's last query (a retried request) answers with that query again.
        if (query == null || !subject.equals(s(query, "subject")) || !text.equals(s(query, "query"))) {
            query = obj("id", nextQueryId++, "user", s(user, "username"), "subject", subject, "query", text,
                    "reply", null, "replied_by", null, "created", now());
            queries.add(query);
        }
        long id = l(query, "id", 0);
        return ok(obj("query", obj("queryId", id, "querySubject", subject, "query", text, "queryIdServer", id,
                        "queryReply", query.get("reply")),
                "queried_by", obj("userId", i(user, "id"), "name", s(user, "full_name")),
                "resolveStatus", has(query, "reply") ? 1 : 0, "created", l(query, "created", 0),
                "updated", l(query, "created", 0)));
    }

    private JsonObject library(int category) {
        JsonObject library = seed.getAsJsonObject("library");
        JsonArray categories = new JsonArray();
        JsonArray courses = new JsonArray();
        for (JsonObject c : list(library, "categories")) {
            if (i(c, "parent") == category) {
                categories.add(obj("id", i(c, "id"), "title", s(c, "title")));
            }
        }
        for (JsonObject c : list(library, "courses")) {
            if (i(c, "category") == category) {
                JsonObject entry = byId(list(seed, "contents"), i(c, "content_id"));
                double megabytes = Math.max(1, Math.round(content.pack(entry, i(c, "id")).zip.length / 1048.576)) / 1000.0;
                courses.add(obj("id", i(c, "id"), "title", s(c, "title"), "description", s(c, "description"),
                        "type", i(entry, "type"), "size", megabytes, "contentId", i(entry, "id"),
                        "extension", s(entry, "extension")));
            }
        }
        return ok(obj("result", obj("categories", categories, "courses", courses)));
    }

    private JsonObject libraryClick(int courseId) {
        if (find(list(seed.getAsJsonObject("library"), "courses"), courseId) == null) {
            return fail("system", "No such library course.");
        }
        return ok(obj("courseId", courseId, "clicks", libraryClicks.merge(courseId, 1, Integer::sum)));
    }

    private JsonObject storeDeletionLogs(int uid, JsonArray logs) {
        for (JsonElement log : logs) {
            JsonObject copy = log.getAsJsonObject().deepCopy();
            copy.addProperty("user_id", uid);
            deletionLogs.add(copy);
        }
        return ok(obj("saved", logs.size()));
    }

    // ---------------------------------------------------------------- uploads

    private JsonObject forwardSync(Integer uid, JsonObject p, boolean oldApp, boolean expiredUser) {
        if (uid != null) {
            for (JsonObject item : list(p, "courseData")) {
                storeCourseRecord(uid, item);
            }
            for (JsonObject item : list(p, "paperData")) {
                storePaperRecord(uid, item);
            }
        }
        String problem = uid == null ? BAD_TOKEN : "";
        JsonObject error = obj("course", problem, "paper", problem);
        JsonObject success = obj("course", uid != null, "paper", uid != null);
        JsonObject answer = obj("error", error, "success", success, "data", obj("error", error, "success", success));
        if (oldApp) {
            answer.addProperty("version_error", 1);
        }
        if (expiredUser) {
            answer.addProperty("bytecasting_error", 1);
        }
        return answer;
    }

    /** Upserts a course record by user, training object and attempt; SCORM records carry start_time. */
    private void storeCourseRecord(int uid, JsonObject item) {
        int to = i(item, "training_object_id", -1);
        if (!courseSessions.containsKey(to)) {
            return;
        }
        boolean scorm = item.has("start_time");
        int attempt = i(item, "attempt", 1);
        JsonObject record = courseRecords.computeIfAbsent(String.format("%d/%d/%s/%05d", uid, to, scorm ? "s" : "o", attempt),
                key -> obj("user", uid, "to", to, "attempt", attempt, "created", now()));
        for (String field : new String[] {"status", "score", "maxscore", "start_time", "end_time", "created", "updated"}) {
            if (has(item, field)) {
                record.add(field, item.get(field));
            }
        }
        if (scorm && !record.has("tracks")) {
            record.add("tracks", new JsonObject());
        }
        for (JsonObject track : list(item, "trackingData")) {
            if (scorm && has(track, "parameter")) {
                record.getAsJsonObject("tracks").add(s(track, "parameter"), obj("value", s(track, "value"),
                        "created", l(track, "created", now()), "updated", l(track, "updated", now())));
            }
        }
    }

    /** Updates an attempt that this server issued; a finished attempt is scored once and kept as it is. */
    private void storePaperRecord(int uid, JsonObject item) {
        Attempt a = attempts.get(l(item, "upr_id", -1));
        if (a == null || a.userId != uid || a.finished) {
            return;
        }
        a.mobileId = l(item, "id", a.mobileId);
        a.status = i(item, "status", a.status);
        a.start = l(item, "start_time", a.start);
        a.end = l(item, "end_time", a.end);
        a.updated = l(item, "updated", now());
        if (item.has("trackingData")) { // the device's answers as they are now; a cleared answer is absent
            a.marked.clear();
            for (JsonObject upa : list(item, "trackingData")) {
                a.marked.put(l(upa, "id", -1), s(upa, "marked_answers"));
            }
        }
        for (JsonObject state : list(item, "paperStateData")) {
            a.state.put(s(state, "variable"), s(state, "value"));
        }
        a.score = 0;
        for (long[] upa : a.upas) {
            a.score += points(questions.get(upa[2]), a.marked.get(upa[0]));
        }
        if (a.end > 0 || a.status > 3) {
            a.finished = true;
            a.end = a.end > 0 ? a.end : now();
            a.result = a.score >= d(paperOf(a.trainingObjectId), "passing_score") ? "Passed" : "Failed";
        }
    }

    /** Points for one marked answer, in the format the app's question fragments store. */
    private static int points(JsonObject q, String marked) {
        int max = i(q, "max_score");
        if (blank(marked)) {
            return 0;
        }
        try {
            switch (i(q, "type")) {
                case 1: // multiple choice {"id":id,...}
                case 2: // true/false, same format
                case 7: // single choice, same format
                    Set<String> right = new TreeSet<>();
                    for (JsonObject answer : list(q, "answers")) {
                        if (has(answer, "correct") && answer.get("correct").getAsBoolean()) {
                            right.add(s(answer, "id"));
                        }
                    }
                    return new TreeSet<>(parse(marked).getAsJsonObject().keySet()).equals(right) ? max : 0;
                case 3: // match the following [{"left_id":"L<pair>","right_id":"R<pair>"},...]
                    int good = 0;
                    for (JsonElement e : parse(marked).getAsJsonArray()) {
                        JsonObject pair = e.getAsJsonObject();
                        if (("R" + s(pair, "left_id").substring(1)).equalsIgnoreCase(s(pair, "right_id"))) {
                            good++;
                        }
                    }
                    int pairs = list(q, "pairs").size();
                    return Math.min(good, pairs) * max / pairs;
                case 4: // fill in the blank {"foo":"text"}
                    String text = s(parse(marked).getAsJsonObject(), "foo");
                    for (JsonElement accepted : array(q, "accepted")) {
                        if (text != null && accepted.getAsString().equalsIgnoreCase(text.trim())) {
                            return max;
                        }
                    }
                    return 0;
                case 5: // descriptive: plain text, a share of the points per keyword it contains
                    JsonArray keywords = array(q, "keywords");
                    int hits = 0;
                    for (JsonElement keyword : keywords) {
                        if (marked.toLowerCase(Locale.ROOT).contains(keyword.getAsString().toLowerCase(Locale.ROOT))) {
                            hits++;
                        }
                    }
                    return hits * max / keywords.size();
                default:
                    return 0;
            }
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- assessments

    private JsonObject paperData(int uid, int to) {
        JsonObject session = paperSessions.get(to);
        if (session == null) {
            return fail("system", "No such assessment.");
        }
        JsonObject paper = paperOf(to);
        Attempt open = null;
        Attempt last = null;
        int count = 0;
        for (Attempt a : attempts.values()) {
            if (a.userId == uid && a.trainingObjectId == to) {
                count++;
                if (a.finished) {
                    last = a;
                } else {
                    open = a;
                }
            }
        }
        if (open == null) {
            int max = i(session, "max_attempts");
            if (max > 0 && count >= max) {
                return fail("system", "Server Issue. No questions in assessment."); // the app shows "maximum attempts"
            }
            if (now() < l(session, "start_time", 0) || now() > l(session, "end_time", 0)) {
                return fail("system", "This assessment is not open now.");
            }
            open = new Attempt();
            open.uprId = nextUprId++;
            open.mobileId = open.uprId;
            open.userId = uid;
            open.trainingObjectId = to;
            open.number = count + 1;
            open.created = now();
            open.updated = open.created;
            for (JsonObject section : list(paper, "sections")) {
                for (JsonObject q : list(section, "questions")) {
                    open.upas.add(new long[] {nextUpaId++, l(section, "id", 0), l(q, "id", 0)});
                }
            }
            attempts.put(open.uprId, open);
        }
        JsonObject upr = obj("id", open.uprId, "mobile_id", open.mobileId, "attempt", open.number,
                "passing_score", d(paper, "passing_score"), "max_score", maxScore(paper),
                "previous_score", last == null ? "N/A" : String.valueOf(last.score),
                "result", last == null ? "Not Available" : last.result);
        JsonArray media = new JsonArray();
        for (long[] upa : open.upas) {
            JsonArray files = new JsonArray();
            for (JsonElement id : array(questions.get(upa[2]), "media")) {
                JsonObject doc = byId(list(seed, "documents"), id.getAsInt());
                files.add(obj("document_id", id.getAsLong(), "filename", s(doc, "filename"), "type", s(doc, "type"),
                        "checksum", Content.md5(content.bytes(doc))));
            }
            if (files.size() > 0) {
                media.add(obj("questionId", upa[2], "media", files));
            }
        }
        if (media.size() > 0) {
            upr.add("multimediaData", obj("questionMedia", media));
        }
        return ok(obj("uprData", upr, "upaData", upaData(open)));
    }

    private JsonArray upaData(Attempt a) {
        JsonArray out = new JsonArray();
        for (long[] upa : a.upas) {
            JsonObject q = questions.get(upa[2]);
            int type = i(q, "type");
            JsonArray answers = new JsonArray();
            for (JsonObject answer : list(q, "answers")) {
                answers.add(obj("id", l(answer, "id", 0), "answerText", s(answer, "text")));
            }
            // The right column is sent rotated by one: which right item matches which left stays here.
            List<JsonObject> pairs = list(q, "pairs");
            for (int k = 0; k < pairs.size(); k++) {
                JsonObject left = pairs.get(k);
                JsonObject right = pairs.get((k + 1) % pairs.size());
                answers.add(obj("id", l(left, "id", 0), "left_id", "L" + s(left, "id"), "answer_left", s(left, "left"),
                        "right_id", "R" + s(right, "id"), "answer_right", s(right, "right")));
            }
            out.add(obj("id", upa[0], "sectionID", upa[1], "questionID", upa[2], "max_score", i(q, "max_score"),
                    "questionText", s(q, "text"), "questionType", type == 7 ? 1 : type, "mcqAnswerType", type == 7 ? 1 : 0,
                    "allow_shuffle", i(q, "shuffle"), "answers", answers));
        }
        return out;
    }

    private JsonArray attemptList(int uid, int to) {
        JsonObject paper = paperOf(to);
        JsonArray out = new JsonArray();
        for (Attempt a : attempts.values()) {
            if (a.userId != uid || a.trainingObjectId != to) {
                continue;
            }
            JsonObject o = obj("upr_id", a.uprId, "mobile_id", a.mobileId, "attempt", a.number, "uprStatus", a.status,
                    "status", a.result, "score", a.finished ? String.valueOf(a.score) : "", "maxscore", maxScore(paper),
                    "passing_score", d(paper, "passing_score"), "start_time", a.start, "end_time", a.end,
                    "created", a.created, "updated", a.updated);
            if (a.end == 0) { // an open attempt: the app restores its questions and position
                o.add("upaData", upaData(a));
                o.add("paperStateData", tree(List.of(
                        obj("variable", "current_section", "value", first(a.state.get("section_offset"), "0")),
                        obj("variable", "current_section_question", "value", first(a.state.get("question_offset"), "0")))));
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject previousAttempts(int uid, int to) {
        if (!paperSessions.containsKey(to)) {
            return fail("system", "No such assessment.");
        }
        JsonObject paper = paperOf(to);
        return ok(List.of(obj("id", i(paper, "id"), "name", s(paper, "name"), "training_object_id", to,
                "previous_attempts", attemptList(uid, to))));
    }

    private JsonObject leaderboard(int to) {
        List<Attempt> done = new ArrayList<>();
        Map<Integer, Attempt> best = new LinkedHashMap<>();
        double sum = 0;
        for (Attempt a : attempts.values()) {
            if (a.finished && a.trainingObjectId == to) {
                done.add(a);
                sum += a.score;
                Attempt b = best.get(a.userId);
                if (b == null || a.score > b.score) {
                    best.put(a.userId, a);
                }
            }
        }
        if (done.isEmpty()) {
            return obj("error", 0, "success", "0", "message", "There is no leaderboard for this assessment yet.");
        }
        List<Attempt> ranked = new ArrayList<>(best.values());
        ranked.sort((x, y) -> x.score != y.score ? y.score - x.score : Long.compare(x.end, y.end));
        JsonArray rows = new JsonArray();
        for (Attempt a : ranked) {
            JsonObject user = userById(a.userId);
            rows.add(obj("id", a.userId, "name", s(user, "full_name"), "email", s(user, "email"),
                    "score", String.valueOf(a.score), "attempt", String.valueOf(a.number), "attempt_date", date(a.end)));
        }
        return obj("error", 0, "success", "1", "assessment_name", s(paperOf(to), "name"),
                "session_date", date(l(paperSessions.get(to), "start_time", 0)), "total_attempts", String.valueOf(done.size()),
                "average_score", String.format(Locale.ROOT, "%.1f", sum / done.size()), "users", rows);
    }

    // ---------------------------------------------------------------- files and pages

    private Object coursePackage(JsonObject p) {
        JsonObject entry = find(list(seed, "contents"), i(p, "contentID", -1));
        if (entry == null) {
            return notFound("No such content.");
        }
        return new Raw(200, "application/zip", content.pack(entry, l(p, "courseID", i(entry, "id"))).zip);
    }

    private Object media(int id) {
        JsonObject doc = find(list(seed, "documents"), id);
        return doc == null ? notFound("No such media file.") : new Raw(200, Content.mimeType(s(doc, "filename")), content.bytes(doc));
    }

    /** The online-play page: the SCORM course page, its files under online/TO/TOKEN/, its values resumed. */
    private Object onlinePage(int to, String token) {
        Integer uid = tokens.get(token);
        JsonObject entry = onlineContent(to);
        if (uid == null || entry == null) {
            return html("<p>" + (uid == null ? BAD_TOKEN : "This course cannot be played online.") + "</p>");
        }
        JsonObject last = null;
        for (JsonObject record : records(uid, to)) {
            if (record.has("tracks")) {
                last = record;
            }
        }
        String status = last == null ? "" : s(scormRecord(last), "status");
        boolean done = status.equals("passed") || status.equals("completed");
        JsonObject values = new JsonObject();
        if (last != null && !done) {
            for (Map.Entry<String, JsonElement> track : last.getAsJsonObject("tracks").entrySet()) {
                values.addProperty(track.getKey(), s(track.getValue().getAsJsonObject(), "value"));
            }
        }
        JsonObject user = userById(uid);
        values.addProperty("cmi.core.student_id", s(user, "username"));
        values.addProperty("cmi.core.student_name", s(user, "full_name"));
        JsonObject config = obj("syncUrl", base + "index.php?r=mobile/api_v1/jxForwardSync", "token", token,
                "trainingObjectId", to, "attempt", last == null ? 1 : i(last, "attempt") + (done ? 1 : 0), "values", values);
        String head = "<head><base href=\"" + base + "online/" + to + "/" + token + "/\"><script>window.LMS_ONLINE = "
                + GSON.toJson(config) + ";</script>";
        return html(content.read(s(entry, "dir"), "index.html").replaceFirst("<head>", Matcher.quoteReplacement(head)));
    }

    private Object onlineFile(String path) {
        String[] parts = path.split("/", 3);
        JsonObject entry = parts.length == 3 && tokens.containsKey(parts[1]) && parts[0].matches("\\d{1,9}")
                ? onlineContent(Integer.parseInt(parts[0])) : null;
        byte[] bytes = entry == null ? null : content.asset(s(entry, "dir"), parts[2]);
        return bytes == null ? notFound("No such file.") : new Raw(200, Content.mimeType(parts[2]), bytes);
    }

    private JsonObject onlineContent(int to) {
        JsonObject session = courseSessions.get(to);
        if (session == null) {
            return null;
        }
        JsonObject course = byId(list(seed, "courses"), i(session, "course_id"));
        JsonObject entry = byId(list(seed, "contents"), i(course, "content_id"));
        return entry.has("dir") ? entry : null;
    }

    /** A dashboard custom card: HTML in JSON for a content card (type 2), a page for a button card (type 1). */
    private Object card(String id, String token) {
        JsonObject card = null;
        for (JsonObject c : list(seed.getAsJsonObject("preference_settings"), "DASHBOARD_CUSTOM_CARDS")) {
            if (s(c, "id").equals(id)) {
                card = c;
            }
        }
        String template = s(seed.getAsJsonObject("card_pages"), id == null ? "" : id);
        if (card == null || template == null) {
            return notFound("No such card.");
        }
        Integer uid = tokens.get(token);
        String page = "<p>" + BAD_TOKEN + "</p>";
        if (uid != null) {
            Set<Integer> coursesDone = new HashSet<>();
            Set<Integer> papersPassed = new HashSet<>();
            for (JsonObject record : courseRecords.values()) {
                String status = record.has("tracks") ? s(scormRecord(record), "status") : "passed";
                if (i(record, "user") == uid && (status.equals("passed") || status.equals("completed"))) {
                    coursesDone.add(i(record, "to"));
                }
            }
            for (Attempt a : attempts.values()) {
                if (a.userId == uid && a.result.equals("Passed")) {
                    papersPassed.add(a.trainingObjectId);
                }
            }
            page = template.replace("{full_name}", s(userById(uid), "full_name"))
                    .replace("{courses_completed}", String.valueOf(coursesDone.size()))
                    .replace("{courses_total}", String.valueOf(courseSessions.size()))
                    .replace("{papers_passed}", String.valueOf(papersPassed.size()))
                    .replace("{papers_total}", String.valueOf(paperSessions.size()));
        }
        return i(card, "type") == 1 ? html(page) : obj("content", obj("html_content", page));
    }

    // ---------------------------------------------------------------- lookups

    private void index(List<JsonObject> courses, List<JsonObject> papers) {
        for (JsonObject session : courses) {
            index(courseSessions, session);
        }
        for (JsonObject session : papers) {
            index(paperSessions, session);
        }
    }

    private void index(Map<Integer, JsonObject> sessions, JsonObject session) {
        int to = i(session, "training_object_id");
        if (courseSessions.containsKey(to) || paperSessions.containsKey(to)) {
            throw new IllegalStateException("seed.json: training object id " + to + " is used twice");
        }
        sessions.put(to, session);
    }

    private List<JsonObject> records(int uid, int to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject record : courseRecords.values()) {
            if (i(record, "user") == uid && i(record, "to") == to) {
                out.add(record);
            }
        }
        return out;
    }

    private JsonObject user(String name) {
        for (JsonObject user : users) {
            if (name != null && (name.trim().equalsIgnoreCase(s(user, "username")) || name.trim().equalsIgnoreCase(s(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(int id) {
        return byId(users, id);
    }

    private JsonObject paperOf(int to) {
        return byId(list(seed, "papers"), i(paperSessions.get(to), "paper_id"));
    }

    private static int maxScore(JsonObject paper) {
        int total = 0;
        for (JsonObject section : list(paper, "sections")) {
            for (JsonObject q : list(section, "questions")) {
                total += i(q, "max_score");
            }
        }
        return total;
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0. */
    private boolean tooOld(String version) {
        String[] have = version.split("\\.");
        String[] need = minimumVersion == null ? new String[0] : minimumVersion.split("\\.");
        for (int k = 0; k < need.length; k++) {
            long h = k < have.length ? part(have[k]) : 0;
            long n = part(need[k]);
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static long part(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject byId(List<JsonObject> items, int id) {
        JsonObject item = find(items, id);
        if (item == null) {
            throw new IllegalStateException("seed.json: no entry with id " + id);
        }
        return item;
    }

    private static JsonObject find(List<JsonObject> items, int id) {
        for (JsonObject item : items) {
            if (i(item, "id") == id) {
                return item;
            }
        }
        return null;
    }

    private static String track(JsonObject tracks, String parameter) {
        return tracks.has(parameter) ? s(tracks.getAsJsonObject(parameter), "value") : null;
    }

    // ---------------------------------------------------------------- JSON and other helpers

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            o.add((String) keysAndValues[k], tree(keysAndValues[k + 1]));
        }
        return o;
    }

    private static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(tree(item));
            }
            return array;
        }
        return new JsonPrimitive(value.toString());
    }

    static JsonObject ok(Object data) {
        return obj("error", 0, "data", data);
    }

    static JsonObject fail(String key, String text) {
        return obj("error", 1, "msg", obj(key, text));
    }

    private static Raw notFound(String text) {
        return new Raw(404, "application/json", fail("system", text).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Raw html(String page) {
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static JsonElement parse(String text) {
        return new JsonParser().parse(text);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String key, long otherwise) {
        try {
            String text = s(o, key);
            return text == null ? otherwise : new BigDecimal(text.trim()).longValue();
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static int i(JsonObject o, String key, int otherwise) {
        return (int) l(o, key, otherwise);
    }

    static int i(JsonObject o, String key) {
        return i(o, key, 0);
    }

    private static double d(JsonObject o, String key) {
        String text = s(o, key);
        return text == null ? 0 : Double.parseDouble(text);
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String first(String... values) {
        for (int k = 0; k < values.length - 1; k++) {
            if (!blank(values[k])) {
                return values[k];
            }
        }
        return values[values.length - 1];
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String kb(long bytes) {
        return String.valueOf(Math.max(1, (bytes + 1023) / 1024));
    }

    private static String date(long epochSeconds) {
        return LocalDate.ofEpochDay(epochSeconds / 86400).toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
