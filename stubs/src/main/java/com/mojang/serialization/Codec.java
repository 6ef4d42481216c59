// Stand-in for Mojang's DataFixerUpper (not served by any registry): names how a data component is
// saved; the stand-in host keeps its data in memory, so a codec here is only a marker.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {};
}
