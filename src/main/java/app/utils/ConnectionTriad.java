/*
 * Holds three completion items together with the function element they belong to; all four are
 * fixed at construction, the items are read through getters and the owner is reachable only inside
 * the package.
 */
package app.utils;

import t3.utils.connman.version.CompletionItem;

public class ConnectionTriad {
    private final CompletionItem first;
    private final CompletionItem second;
    private final CompletionItem third;
    final FunctionElement owner;

    public ConnectionTriad(FunctionElement owner, CompletionItem first, CompletionItem second, CompletionItem third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public CompletionItem getFirst() {
        return this.first;
    }

    public CompletionItem getSecond() {
        return this.second;
    }

    public CompletionItem getThird() {
        return this.third;
    }
}
