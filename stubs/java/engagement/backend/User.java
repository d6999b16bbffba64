/*
 * Part of the engagement backend stand-in (see EngagementBackend): the state it keeps for one
 * user.
 */
package engagement.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
