// Stand-in for brigadier's CommandExceptionType (library not served here): marks a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
