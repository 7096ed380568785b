/*
 * Queries the device for face-recognition events in a time range and stores the reply in the event
 * Realm, one frame per snapshot timestamp and one face record per recognised face, each face
 * cropped from its frame's snapshot. queryEvent builds the request and sends it through
 * DeviceManager.directConnect, then hands any reply that carries both timeslot keys to
 * parseEventToDatabase. The parser saves rows through saveFrame and saveOneFace, and it sets
 * maxPageNumber from the reply's total count. getMaxPageNumber reads that value back. cleanOldList
 * resets it to -1 and deletes the event-slot Realm, so a new series of queries starts from empty
 * storage.
 */
package com.ralleria.facegate.service.manager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.event.EventConfidence;
import com.ralleria.facegate.database.model.event.EventFace;
import com.ralleria.facegate.database.model.event.EventFrame;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import com.ralleria.facegate.utils.callback.AvcProgressCallBack;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventHandleManager {
    private static final String TAG = "EventHandle";
    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully built instance to other threads.
     */
    private static volatile EventHandleManager sInstance;
    /**
     * Number of 50-event pages from the last reply that had page info; -1 means none has been
     * parsed since construction or the last cleanOldList.
     */
    private int maxPageNumber = -1;
    private EventHandleManager(){}


    public static EventHandleManager getInstance() {
        if (sInstance == null) {
            synchronized (EventHandleManager.class) {
                if (sInstance == null) {
                    sInstance = new EventHandleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Call this before a fresh query series, so events from an earlier range do not mix with the
     * new ones.
     */
    public void cleanOldList() {
        maxPageNumber = -1;
        GlobalRealmManager.deleteEventSlotsRealm();
    }

    /**
     * Returns "SUCCESS" only when the reply held both timeslot keys and was parsed whole. Otherwise
     * it returns the raw reply, or "fail" if building the request threw.
     */
    public String queryEvent(long timeslotBegin, long timeslotEnd, int page, Bundle selectedInfo, AvcProgressCallBack callBack) {
        final String groupKey = "adv_group";
        final String limitKey = "limit";
        final String offsetKey = "offset";
        final int limitMaxNumber = 50;

        String result = "fail";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonFilter = new JSONObject();
            jsonObject.put("command", "face_recognition_event");
            jsonObject.put("timeslot_start", timeslotBegin);
            jsonObject.put("timeslot_end", timeslotEnd);

            // A negative page leaves out paging; a page of 0 or more is sent as the offset value
            // itself, with a fixed limit of 50.
            if (page >= 0) {
                JSONObject jsonPageIndex = new JSONObject();
                jsonPageIndex.put(offsetKey, page);
                jsonPageIndex.put(limitKey, limitMaxNumber);
                jsonObject.put("page", jsonPageIndex);
            }

            // Empty name or group strings add no filter; a group also sends its key, looked up
            // from the group name in DeviceManager's value-to-key map.
            if (selectedInfo != null) {
                String userName = selectedInfo.getString("name", "");
                String groupName = selectedInfo.getString("group", "");

                if (!userName.isEmpty()) {
                    jsonFilter.put("name", userName);
                }

                if (!groupName.isEmpty()) {
                    jsonFilter.put("group", groupName);
                    jsonFilter.put(groupKey, DeviceManager.getInstance().getGroupMapValueToKey().get(groupName));
                }
            }

            jsonFilter.put("ignore_leave_event", true);
            jsonObject.put("filter", jsonFilter);
            Log.d(TAG, "queryEvent begin receive data" + jsonObject.toString());
            result = DeviceManager.getInstance().directConnect(jsonObject);
            Log.d(TAG, "queryEvent receive data finished");

            // These checks are plain substring tests on the raw reply; parsing runs only when both
            // keys appear, and a failed parse leaves the raw reply as the result.
            if (result.contains("timeslot_start") && result.contains("timeslot_end")
                    && parseEventToDatabase(result, callBack)) {
                result = "SUCCESS";
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when the reply contains "SUCCESS" anywhere in it, not only as an exact status.
     */
    public boolean clearAllEventInDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "clear_all_event");
            String result = DeviceManager.getInstance().directConnect(jsonObject);
            // For example, a reply reading "SUCCESS" or "status: SUCCESS" both count as cleared.
            if (result.contains("SUCCESS")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The callback's finish runs even after a JSONException partway through, and false is returned
     * then. Frames and faces saved before the exception stay in the database.
     */
    private boolean parseEventToDatabase(String content, AvcProgressCallBack callBack) {
        final String totalCount = "total_count";
        final int limitMaxNumber = 50;
        boolean parsed = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.isNull("page")) {
                JSONObject jsonPage = jsonObject.getJSONObject("page");
                int totalEventNumber = jsonPage.getInt(totalCount);
                // Ceiling division by the page size, for example total 120 gives (120 + 49) / 50 =
                // 3 pages, and total 0 gives 0. A reply with no page object keeps the previous
                // value.
                maxPageNumber = (totalEventNumber + limitMaxNumber -1) / limitMaxNumber;
                Log.d(TAG, "total count : " + totalEventNumber + " , max page : " + maxPageNumber);
            }
            if (jsonObject.has("timeslot") && !jsonObject.isNull("timeslot")) {
                JSONArray jsonArray = jsonObject.getJSONArray("timeslot");

                // The maximum is set only for a non-empty list, and progress then reports indices
                // 0 through length minus 1 before each slot is handled.
                if (callBack != null && jsonArray.length() > 0) {
                    callBack.setMax(jsonArray.length());
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (callBack != null) {
                        callBack.progress(i);
                    }
                    JSONObject jsonObjectTimeSlot = jsonArray.getJSONObject(i);
                    long timeStamp = jsonObjectTimeSlot.getLong("timestamp");
                    String snapshot = jsonObjectTimeSlot.getString("snapshot");

                    if (snapshot == null) {
                        snapshot = "";
                    }

                    // A slot with an empty snapshot stores no frame, and its faces are later saved
                    // without a cropped image.
                    if (!snapshot.isEmpty()) {
                        saveFrame(timeStamp, snapshot);
                    }

                    JSONArray jsonArrayFaces = jsonObjectTimeSlot.getJSONArray("faces");
                    for (int j = 0; j < jsonArrayFaces.length(); j++) {
                        JSONObject jsonObjectFaces = jsonArrayFaces.getJSONObject(j);
                        if (jsonObjectFaces.isNull("rect")) {
                            //這個不是人臉 是leave event的event, 回傳可以直接丟掉
                            continue;
                        }

                        String userName = jsonObjectFaces.getString("name");
                        EventFace tmpEventFaceDataObj = new EventFace(jsonObjectFaces.getString("UUID"), userName, timeStamp);

                        // The crop size comes from the rect corners: left 10, right 60 gives width
                        // 50. The rect is first cut to the snapshot's edges. A zero or negative
                        // width or height skips the crop, and the face is saved without a snapshot.
                        if (!snapshot.isEmpty()) {
                            JSONObject faceRect = jsonObjectFaces.getJSONObject("rect");
                            Bitmap bitmapWhole = BitmapAndBase64StringToolUtil.convertStringToBitmap(snapshot);

                            // optInt gives 0 for a missing corner, and a negative left or top is
                            // raised to 0 before width and height are taken, so left -5 with right
                            // 40 gives a width of 40.
                            int left = Math.max(0, faceRect.optInt("left"));
                            int top = Math.max(0, faceRect.optInt("top"));
                            int width = faceRect.optInt("right") - left;
                            int height = faceRect.optInt("bottom") - top;
                            // The decoded bitmap may be null; then the size is not clamped and the
                            // check below skips the crop.
                            if (bitmapWhole != null) {
                                width = Math.min(width, bitmapWhole.getWidth() - left);
                                height = Math.min(height, bitmapWhole.getHeight() - top);
                            }

                            if (bitmapWhole != null && width > 0 && height > 0) {
                                Bitmap bitmapSingleFace = Bitmap.createBitmap(bitmapWhole, left, top, width, height);
                                tmpEventFaceDataObj.setSnapshot(BitmapAndBase64StringToolUtil.convertBitmapToBase64String(bitmapSingleFace));
                            }
                        }

                        // Only faces named exactly "Unknown" carry a confidence record, and only
                        // the first entry of the confidence list is used.
                        if (userName.equals("Unknown")) {
                            JSONArray jsonArrayConfidence = jsonObjectFaces.getJSONArray("confidence_level");
                            if (jsonArrayConfidence.length() > 0) {
                                JSONObject jsonObjectConfidence = jsonArrayConfidence.getJSONObject(0);
                                EventConfidence tempEventConfidenceDataObj = new EventConfidence(jsonObjectConfidence.getString("UUID"),
                                        jsonObjectConfidence.getString("name"), jsonObjectConfidence.getInt("score"));

                                tmpEventFaceDataObj.setConfidence(tempEventConfidenceDataObj);
                            }
                        }

                        // Each face with a rect is saved right away, so faces stored before a
                        // later parse error stay in the database.
                        saveOneFace(tmpEventFaceDataObj);
                    }


                }

            }
            // Set only after every slot and face has been read without a JSONException.
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callBack != null) {
            callBack.finish();
        }
        return parsed;
    }

    /**
     * Keeps one frame per timestamp: an existing frame with the same timestamp is deleted and the
     * new one inserted in the same transaction.
     */
    private void saveFrame(long currentFrameID, String base64String) {
        Realm realmEvent = GlobalRealmManager.getEventSlotsRealmInstance();
        try {
            EventFrame tmpEventFrame = realmEvent.where(EventFrame.class).equalTo("timeStamp", currentFrameID)
                    .findFirst();
            realmEvent.beginTransaction();
            if (tmpEventFrame != null) {
                tmpEventFrame.deleteFromRealm();
            }
            realmEvent.insert(new EventFrame(currentFrameID, base64String));
            realmEvent.commitTransaction();
        } catch (RealmException e) {
            // The lookup runs before the transaction opens, so a failure there leaves no
            // transaction to cancel.
            if (realmEvent.isInTransaction()) {
                realmEvent.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            // Every call takes its own Realm instance from GlobalRealmManager, and this close
            // releases it on each path.
            realmEvent.close();
        }
    }


    /**
     * A face is keyed by its UUID and timestamp together; a stored match is removed with its
     * cascadeDelete before the new object is inserted in one transaction.
     */
    private void saveOneFace(EventFace eventFaceDataObj) {
        Realm realmEvent = GlobalRealmManager.getEventSlotsRealmInstance();
        try {
            EventFace tmpEventFace = realmEvent.where(EventFace.class).equalTo("UUID", eventFaceDataObj.getUUID())
                    .equalTo("timeStamp", eventFaceDataObj.getTimeStamp())
                    .findFirst();
            realmEvent.beginTransaction();
            if (tmpEventFace != null) {
                tmpEventFace.cascadeDelete();
            }
            realmEvent.insert(eventFaceDataObj);
            realmEvent.commitTransaction();
        } catch (RealmException e) {
            if (realmEvent.isInTransaction()) {
                realmEvent.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realmEvent.close();
        }
    }

    /**
     * Returns -1 until a reply with page info has been parsed since the last cleanOldList.
     */
    public int getMaxPageNumber() {
        return maxPageNumber;
    }
}
