// Stand-in for Forge's ForgeConfigSpec: a builder of typed values; each holds its default until set,
// and set refuses a number outside its range.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private ForgeConfigSpec() {}

    public static class Builder {
        private final List<String> path = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) { return this; }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(name, def)); }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(name, def, v -> v >= min && v <= max));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(name, def, v -> v >= min && v <= max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) { return add(new EnumValue<>(name, def)); }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T config = consumer.apply(this);
            // The returned spec holds nothing and is not linked to the values, unlike Forge's,
            // which builds a spec from every value defined.
            return Pair.of(config, new ForgeConfigSpec());
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.path = String.join(".", path) + "." + value.path;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        String path;
        private final T def;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(String path, T def, Predicate<T> valid) {
            this.path = path;
            this.def = def;
            this.valid = valid;
            this.value = def;
        }

        public T getDefault() { return def; }
        /**
         * Before any load this returns the default, where Forge's get refuses to read a config
         * that is not loaded.
         */
        @Override public T get() { return value; }

        /**
         * Refusing a null or out-of-range value is this stub's own check. Forge's set stores the
         * value without it, and ranges are enforced when the file is loaded and corrected.
         */
        public void set(T value) {
            if (value == null || !valid.test(value)) {
                throw new IllegalArgumentException(value + " is not a valid value for " + path);
            }
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def, v -> true); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, Predicate<Double> valid) { super(path, def, valid); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, Predicate<Integer> valid) { super(path, def, valid); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T def) { super(path, def, v -> true); }
    }
}
