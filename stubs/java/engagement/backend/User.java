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
            if ("9".equals(sector.optString("reward_type"))) {
                badges.putIfAbsent(sector.optString("reward_id") + activity.optString("id"), System.currentTimeMillis());
            }
        }
        return new EngagementBackend.Answer(200, answer.toString());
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
