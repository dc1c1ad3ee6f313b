// Stand-in for Minecraft's MutableComponent (host, not rebuilt): text with siblings and formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(Arrays.asList(formatting));
        return this;
    }

    @Override
    public String getString() {
        // Unlike Minecraft, which shows an untranslated key on its own, this stub appends the
        // arguments in brackets, e.g. key "a.b" with 1 and "x" gives a.b[1, x].
        String own = text != null ? text : args.length == 0 ? key
            : key + Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .collect(Collectors.joining(", ", "[", "]"));
        return own + siblings.stream().map(Component::getString).collect(Collectors.joining());
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Compares rendered text and formats only, where Minecraft compares contents, siblings and
        // style.
        return other instanceof MutableComponent component && getString().equals(component.getString()) && formats.equals(component.formats);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
