// Stand-in for brigadier's Message (library not served here): a text that exceptions and suggestions carry.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
