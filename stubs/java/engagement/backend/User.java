/*
 * Part of the engagement backend stand-in (see EngagementBackend): the state it keeps for one
 * user.
 */
package engagement.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {

    public final String id;
    public final String appId;
    public final String deviceId;
    public String sessionId;
    public int sessions;
    public boolean optOut;
    /** Events as received, with their closing ("closedAt", "duration", "closeParams", "baseValue") applied. */
    public final List<JSONObject> events = new ArrayList<>();
    public final JSONObject profile = new JSONObject();
    public JSONObject attribution;
    public JSONObject location;
    /** Activity responses as received. */
    public final List<JSONObject> responses = new ArrayList<>();
    /** Cards the user won, by sector id. */
    public final Map<String, Integer> cards = new HashMap<>();
    /** Earned badges (reward id joined with activity id) and when. */
    public final Map<String, Long> badges = new LinkedHashMap<>();
    public int sectorRequests;
    /** Rewards won (reward id joined with activity id) and their reward type. */
    public final Map<String, String> rewards = new LinkedHashMap<>();
    /** Reward program history, oldest first: {"programId", "points" (+ won, - redeemed), "reason", "time"}. */
    public final List<JSONObject> rewardHistory = new ArrayList<>();
    public final List<JSONObject> pushDetails = new ArrayList<>();

    User(String id, String appId, String deviceId) {
        this.id = id;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    /** The received events of the type, oldest first. */
    public synchronized List<JSONObject> events(int type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (event.optInt("type") == type) {
                found.add(event);
            }
        }
        return found;
    }

    public synchronized JSONObject event(String eventId) {
        for (JSONObject event : events) {
            if (event.optString("eventId").equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    /** Events and closings; a closing of an unknown event is refused. */
    synchronized EngagementBackend.Answer takeEvents(JSONArray records) throws JSONException {
        if (records == null) {
            return new EngagementBackend.Answer(400, "No events");
        }
        int taken = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if ("close".equals(record.optString("kind"))) {
                JSONObject event = event(record.optString("eventId"));
                if (event == null) {
                    continue;
                }
                event.put("closedAt", record.optLong("time"));
                event.put("duration", record.optLong("time") - event.optLong("time"));
                if (record.has("params")) {
                    event.put("closeParams", record.get("params"));
                }
                if (record.has("baseValue")) {
                    event.put("baseValue", record.getInt("baseValue"));
                }
            } else {
                events.add(record);
            }
            taken++;
        }
        return new EngagementBackend.Answer(200, new JSONObject().put("received", taken).toString());
    }

    /** The mini-game's sectors, each with the cards the user has left ("cards_left"). */
    synchronized JSONArray sectorsLeft(JSONObject game) throws JSONException {
        sectorRequests++;
        JSONArray sectors = new JSONArray(game.getJSONArray("sectors").toString());
        for (int i = 0; i < sectors.length(); i++) {
            JSONObject sector = sectors.getJSONObject(i);
            int limit = sector.optInt("card_limit");
            if (limit > 0) {
                sector.put("cards_left", Math.max(0, limit - cards.getOrDefault(sector.getString("id"), 0)));
            }
        }
        return sectors;
    }

    /**
     * A mini-game response names the sector won ("sector"): its card is counted, its reward
     * earned (a badge for reward type 9), and the answer tells whether the sector's card limit is
     * reached.
     */
    synchronized EngagementBackend.Answer takeResponse(JSONObject activity, JSONObject body) throws JSONException {
        responses.add(body);
        JSONObject answer = new JSONObject().put("limitReached", false).put("rewards", new JSONArray());
        String sectorId = body.optJSONObject("response") == null ? "" : body.getJSONObject("response").optString("sector");
        JSONArray sectors = activity.optJSONArray("sectors");
        for (int i = 0; sectors != null && i < sectors.length(); i++) {
            JSONObject sector = sectors.getJSONObject(i);
            if (!sector.optString("id").equals(sectorId)) {
                continue;
            }
            int won = cards.getOrDefault(sectorId, 0) + 1;
            cards.put(sectorId, won);
            int limit = sector.optInt("card_limit");
            if (limit > 0 && won >= limit) {
                answer.put("limitReached", true).put("cardsLimitReached", sectorId);
            }
            answer.getJSONArray("rewards").put(new JSONObject().put("reward_id", sector.optString("reward_id"))
                    .put("reward_type", sector.optString("reward_type")).put("reward", sector.optString("reward")));
            String rewardId = sector.optString("reward_id") + activity.optString("id");
            rewards.put(rewardId, sector.optString("reward_type"));
            if ("9".equals(sector.optString("reward_type"))) {
                badges.putIfAbsent(rewardId, System.currentTimeMillis());
            } else if ("1".equals(sector.optString("reward_type")) && activity.has("rewardProgram")) {
                rewardHistory.add(new JSONObject().put("programId", activity.getString("rewardProgram"))
                        .put("points", Integer.parseInt(sector.optString("reward", "0"))).put("reason", activity.optString("name"))
                        .put("time", System.currentTimeMillis()));
            }
        }
        return new EngagementBackend.Answer(200, answer.toString());
    }

    /** The user's inbox: the activities, the badges earned with their time, and the rewards won. */
    synchronized JSONObject inbox(JSONArray activities) throws JSONException {
        JSONArray earned = new JSONArray();
        for (Map.Entry<String, Long> badge : badges.entrySet()) {
            earned.put(new JSONObject().put("id", badge.getKey()).put("at", badge.getValue()));
        }
        JSONArray won = new JSONArray();
        for (Map.Entry<String, String> reward : rewards.entrySet()) {
            won.put(new JSONObject().put("id", reward.getKey()).put("type", Integer.parseInt(reward.getValue())));
        }
        return new JSONObject().put("activities", activities).put("badges", earned).put("rewards", won);
    }

    /** The program's initial balance with the history's points. */
    public synchronized int balance(JSONObject program) throws JSONException {
        int balance = program.optInt("initialBalance");
        for (JSONObject entry : rewardHistory) {
            if (entry.getString("programId").equals(program.getString("programId"))) {
                balance += entry.getInt("points");
            }
        }
        return balance;
    }

    synchronized JSONObject history(JSONObject program, int page, int pageSize) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : rewardHistory) {
            if (entry.getString("programId").equals(program.getString("programId"))) {
                entries.add(0, entry);
            }
        }
        JSONArray pageEntries = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(entries.size(), page * pageSize); i++) {
            pageEntries.put(entries.get(i));
        }
        return new JSONObject().put("programId", program.getString("programId")).put("page", page)
                .put("pages", (entries.size() + pageSize - 1) / pageSize).put("history", pageEntries);
    }

    synchronized EngagementBackend.Answer redeem(JSONObject program, JSONObject body) throws JSONException {
        int points = body.optInt("composite");
        int balance = balance(program);
        if (points <= 0 || points > balance) {
            return new EngagementBackend.Answer(400, new JSONObject().put("error", "Insufficient balance")
                    .put("balance", balance).put("requested", points).toString());
        }
        rewardHistory.add(new JSONObject().put("programId", program.getString("programId")).put("points", -points)
                .put("reason", body.optString("extraData")).put("validHours", body.optInt("point"))
                .put("time", System.currentTimeMillis()));
        return new EngagementBackend.Answer(200, new JSONObject().put("programId", program.getString("programId"))
                .put("redeemed", points).put("balance", balance - points).toString());
    }

    /** Profile keys are merged; attribution and location replace the earlier ones. */
    synchronized EngagementBackend.Answer update(JSONObject body) throws JSONException {
        JSONObject changes = body.optJSONObject("profile");
        if (changes != null) {
            Iterator<String> keys = changes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                profile.put(key, changes.get(key));
            }
        }
        if (body.has("attribution")) {
            attribution = body.getJSONObject("attribution");
        }
        if (body.has("location")) {
            location = body.getJSONObject("location");
        }
        return new EngagementBackend.Answer(200, new JSONObject().put("profile", profile).toString());
    }
}
