// Stand-in for Minecraft's CompoundTag (SRG names): a keyed store of booleans, ints and strings.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * getInt of a boolean set true gives 0 here; Minecraft stores a byte and gives 1.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128379_(String key, boolean v) { values.put(key, v); }
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
    public void m_128405_(String key, int v) { values.put(key, v); }
    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public void m_128359_(String key, String v) { values.put(key, v); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public boolean m_128441_(String key) { return values.containsKey(key); }
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    public void m_128473_(String key) { values.remove(key); }
}
