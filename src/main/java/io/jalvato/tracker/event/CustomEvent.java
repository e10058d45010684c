/*
 * Code-9360 event for app-defined goals. A category and optional action, label, integer value and
 * custom attributes are set through chained setters. buildData nests them under a goal object, and
 * send queues the event as user-triggered through the tracker held by JalvatoConfig.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.core.ValueUtils;
import io.jalvato.tracker.EventTracker;

public class CustomEvent extends BaseEvent {

    private String category;
    private String action;
    private String label;
    private Integer value;
    private JsonBuilder customAttributes;

    @Override
    public int getCode() {
        return 9360;
    }

    public CustomEvent(String category) {
        this(category, null);
    }

    public CustomEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    /**
     * Optional fields enter the goal only when set. Subclasses may add semanticAttributes by
     * overriding buildAttributes, which returns null here so that key is left out.
     */
    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        JsonBuilder goal = new JsonBuilder()
                .put("category", this.category)
                .putIfNotNull("action", this.action)
                .putIfNotNull("label", this.label)
                .putIfNotNull("value", this.value)
                .putJsonIfNotNull("customAttributes", this.customAttributes);

        JsonBuilder semanticAttributes = buildAttributes();
        if (semanticAttributes != null) {
            goal.putJson("semanticAttributes", semanticAttributes);
        }

        return new JsonBuilder().putJson("goal", goal);
    }

    /**
     * Null arguments are ignored, so once a value is set this setter cannot clear it; setAction
     * and setValue behave the same way.
     */
    public CustomEvent setLabel(String label) {
        if (label != null) {
            this.label = label;
        }
        return this;
    }

    public CustomEvent setAction(String action) {
        if (action != null) {
            this.action = action;
        }
        return this;
    }

    public CustomEvent setValue(Integer v) {
        if (v != null) {
            this.value = v;
        }
        return this;
    }

    /**
     * Values that ValueUtils.isEmpty rejects are dropped. The attribute builder is created only on
     * the first kept value, so an event with no kept attributes has no customAttributes builder.
     */
    public CustomEvent addCustomAttribute(String key, Object value) {
        if (!ValueUtils.isEmpty(value)) {
            if (this.customAttributes == null) {
                this.customAttributes = new JsonBuilder();
            }
            this.customAttributes.putIfNotNull(key, value);
        }
        return this;
    }

    /**
     * Sends this as the user's event.
     */
    public void send() {
        JalvatoConfig.tracker.trackByUser(this);
    }

    protected JsonBuilder buildAttributes() {
        return null;
    }
}
