/*
 * Realm module that groups the frame, face and confidence event models, so one Realm configuration
 * can register all three together.
 */
package com.ralleria.facegate.database.module;

import com.ralleria.facegate.database.model.event.EventConfidence;
import com.ralleria.facegate.database.model.event.EventFace;
import com.ralleria.facegate.database.model.event.EventFrame;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {EventFrame.class, EventFace.class, EventConfidence.class})
public class EventModule {
}
