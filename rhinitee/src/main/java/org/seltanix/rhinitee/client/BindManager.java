/*
 * Keeps a table of hotkeys keyed by name, where each entry is registered with KeyBindingHelper as
 * a KeyBinding and paired with an action. The singleton is built lazily, and on the first
 * getInstance call it subscribes onKey to the EventManager's KeyEvent stream. onKey then runs
 * every entry whose key code and input type match a press. Codes below 8 count as mouse buttons
 * and all others as keyboard keys, and the same test is used at creation, at dispatch and on
 * rebinding. updateKey changes both the stored code that dispatch reads and the KeyBinding's bound
 * input, so the two stay in step.
 */
package org.seltanix.rhinitee.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.seltanix.rhinitee.client.events.EventManager;
import org.seltanix.rhinitee.client.events.KeyEvent;

@Environment(EnvType.CLIENT)
public class BindManager {
    /**
     * Created only inside getInstance, which also hooks the key listener, so any other way of
     * building a BindManager would get no key events.
     */
    private static BindManager instance;
    /**
     * Keyed by the name passed to register, so a second register with the same name replaces the
     * earlier entry here.
     */
    private final Map<String, BindEntry> binds = new HashMap<>();
    private final class_310 mc = class_310.method_1551();

    public static BindManager getInstance() {
        if (instance == null) {
            instance = new BindManager();
            // Runs only once, when the singleton is created, so each key event reaches onKey a
            // single time.
            EventManager.getInstance().register(KeyEvent.class, instance::onKey);
        }
        return instance;
    }

    /**
     * Binds registered through this overload fire only when no screen is open.
     */
    public void register(String name, int key, Runnable action) {
        register(name, key, false, action);
    }

    public void register(String name, int key, boolean allowInScreen, Runnable action) {
        class_304 keyBinding = createKeyBinding(name, key);
        KeyBindingHelper.registerKeyBinding(keyBinding);
        // The entry keeps the raw code as well as the KeyBinding, because onKey matches on the
        // stored code rather than querying the KeyBinding.
        binds.put(name, new BindEntry(name, key, keyBinding, allowInScreen, action));
    }

    /**
     * Создаёт KeyBinding с правильным типом (клавиатура или мышь)
     */
    private class_304 createKeyBinding(String name, int key) {
        // Если код меньше 8 — это кнопка мыши, иначе — клавиатура.
        class_3675.class_307 keyType = (key < 8) ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
        // The translation key is derived from the name, so "Click GUI" becomes
        // "key.rhinitee.click_gui"; every bind goes under the one fixed category.
        return new class_304(
                "key.rhinitee." + name.toLowerCase().replace(" ", "_"),
                keyType,
                key,
                "category.rhinitee.main"
        );
    }

    /**
     * Every matching entry runs, so two binds on the same code both fire on a single press.
     */
    private void onKey(KeyEvent event) {
        // 1 — нажатие клавиши
        if (event.action() != 1) return;

        // The expected type is worked out again from the stored code, so key 1 must arrive as a
        // mouse event and key 65 as a keyboard event before it counts as a match.
        for (BindEntry entry : binds.values()) {
            // Получаем актуальный тип ввода для назначенной клавиши
            class_3675.class_307 expectedType = (entry.getKey() < 8)
                    ? class_3675.class_307.field_1672
                    : class_3675.class_307.field_1668;
            // Проверяем, что тип события совпадает, код кнопки совпадает
            // И (или) разрешено в экранах, или находимся не в экране
            if (event.key() == entry.getKey() &&
                    event.type() == expectedType &&
                    (entry.isAllowInScreen() || mc.field_1755 == null)) {
                // Each action is wrapped on its own, so one failing bind is logged and the loop
                // goes on to the remaining entries.
                try {
                    entry.getAction().run();
                } catch (Exception e) {
                    System.err.println("Error executing bind " + entry.getName() + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing for an unknown name.
     */
    public void updateKey(String name, int key) {
        BindEntry entry = binds.get(name);
        if (entry != null) {
            // The stored code is updated first so that onKey matches the new key straight away,
            // and the KeyBinding is then pointed at an input of the matching mouse or keyboard
            // type.
            entry.setKey(key);
            class_3675.class_307 keyType = (key < 8) ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
            // Создаём новый ключ ввода с нужным типом
            class_3675.class_306 newKey = keyType.method_1447(key);
            // Устанавливаем его в KeyBinding
            entry.getKeyBinding().method_1422(newKey);
        }
    }

    /**
     * Returns -1 when no bind has this name.
     */
    public int getKey(String name) {
        BindEntry entry = binds.get(name);
        return entry != null ? entry.getKey() : -1;
    }

    /**
     * Получить KeyBinding по имени
     */
    public class_304 getKeyBinding(String name) {
        // Returns null when no bind has this name.
        BindEntry entry = binds.get(name);
        return entry != null ? entry.getKeyBinding() : null;
    }

    /**
     * @deprecated Теперь обработка идёт через события
     */
    @Deprecated
    public void tick() {
    }

    /**
     * Only removes the table entry, so onKey stops running the action; the KeyBinding itself is
     * left untouched.
     */
    public void unregister(String name) {
        binds.remove(name);
    }

    /**
     * Returns the live map, so changes made through it affect dispatch directly.
     */
    public Map<String, BindEntry> getBinds() {
        return binds;
    }

    /**
     * Name, screen permission and action are fixed at construction; only the key code can be
     * changed later, through setKey.
     */
    @Environment(EnvType.CLIENT)
    public static class BindEntry {
        private final String name;
        private int key;
        private class_304 keyBinding;
        private final boolean allowInScreen;
        private final Runnable action;

        public BindEntry(String name, int key, class_304 keyBinding, boolean allowInScreen, Runnable action) {
            this.name = name;
            this.key = key;
            this.keyBinding = keyBinding;
            this.allowInScreen = allowInScreen;
            this.action = action;
        }

        public String getName() {
            return name;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public class_304 getKeyBinding() {
            return keyBinding;
        }

        public boolean isAllowInScreen() {
            return allowInScreen;
        }

        public Runnable getAction() {
            return action;
        }
    }
}
