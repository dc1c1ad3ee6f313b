/*
 * Runs the opener last set whenever an end-credits payload arrives; the payload itself carries
 * nothing.
 */
package de.welmevo.story.network;

public final class EndCreditsBridge {
    private static Runnable opener = () -> {};

    public static void setOpener(Runnable newOpener) { opener = newOpener; }

    public static void accept(EndCreditsPayload ignored) { opener.run(); }

    private EndCreditsBridge() {}
}
