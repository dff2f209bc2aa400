// Stand-in for Minecraft's text component: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args); }

    /** The translation key, or null for a literal text. */
    String key();

    Object[] args();

    String getString();

    MutableComponent copy();

    /** Text components as JSON; the host keeps a component's shown text (as {"text": ...}). */
    class Serializer {
        public static String toJson(Component component, net.minecraft.core.HolderLookup.Provider registries) {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }

        public static MutableComponent fromJson(String json, net.minecraft.core.HolderLookup.Provider registries) {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
            return e.isJsonObject() && e.getAsJsonObject().has("text") ? literal(e.getAsJsonObject().get("text").getAsString()) : null;
        }
    }
}
