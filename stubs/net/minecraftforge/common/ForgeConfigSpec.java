// Stand-in for Forge's ForgeConfigSpec: typed, commented values kept in a TOML file (read and written by night-config).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = values;
        this.tableComments = tableComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    /** Reads the file: a missing value is written with its default, a wrong or out-of-range one goes back to it. */
    public void load(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().build();
        file.load();
        tableComments.forEach(file::setComment);
        // Keys in the file that no value defines are kept here, whereas Forge's correction removes
        // them.
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(file.get(value.path))) file.set(value.path, value.defaultValue);
            file.setComment(value.path, value.comment);
        }
        file.save();
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object value) {
            return (T) value;
        }

        /** The value in the file; the default before the file is loaded. */
        public T get() {
            Object value = spec.file == null ? null : spec.file.get(path);
            return value == null ? defaultValue : convert(value);
        }

        /** Sets the value and writes the file at once. */
        public void set(T value) {
            // The file is saved at once here, whereas Forge's set changes only the loaded config
            // until save() is called.
            spec.file.set(path, value);
            spec.file.save();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }

        @Override
        protected Integer convert(Object value) {
            return ((Number) value).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private String comment = "";

        /** The comment of the next value or table pushed. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (!comment.isEmpty()) tableComments.put(List.copyOf(currentPath), comment);
            comment = "";
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment, value -> value instanceof Boolean));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, comment,
                    value -> (value instanceof Integer || value instanceof Long)
                            && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                                                              Predicate<Object> elementValidator) {
            // An empty list passes here, and one bad element resets the whole list to the default,
            // whereas Forge's defineList rejects an empty list and drops only the bad elements.
            return add(new ConfigValue<>(path(name), defaultValue, comment,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, tableComments);
        }
    }
}
