// Stand-in for brigadier's Suggestions (library not served here): the list of completions offered for an input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }
}
