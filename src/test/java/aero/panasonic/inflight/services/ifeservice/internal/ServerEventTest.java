/*
 * Checks the lookup tables of three server event enums. A server event name maps to its constant,
 * the constant's numeric id maps back to the same constant, and unknown names give a sentinel.
 */
package aero.panasonic.inflight.services.ifeservice.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerEventTest {

    @Test
    public void serverEventNamesMapToTheirEnumsAndIdsAndBack() {
        ExConnectEvent coverage = ExConnectEvent.getExConnectionEventByServerEvent("core.exconnect.total_coverage_remaining_change");
        assertEquals(ExConnectEvent.TOTAL_COVERAGE_REMAINING, coverage);
        assertEquals(coverage, ExConnectEvent.getExConnectEventById(ExConnectEvent.getExConnectEventId(coverage)));
        // An unlisted name falls back to INVALID, whose id is -1.
        assertEquals(ExConnectEvent.INVALID, ExConnectEvent.getExConnectionEventByServerEvent("core.exconnect.unknown"));
        assertEquals(-1, ExConnectEvent.getExConnectEventId(ExConnectEvent.INVALID));

        EPGEvent epg = EPGEvent.getEPGEventByServerEvent("core.extv.data_change");
        assertEquals(epg, EPGEvent.getEPGEventById(EPGEvent.getEPGEventId(epg)));

        ShoppingEventType ordering = ShoppingEventType.getShoppingEventByServerEvent("core.hospitality.ordering_status_change");
        assertEquals(ShoppingEventType.HOSPITALITY_ORDERING_STATUS_CHANGED, ordering);
        assertEquals(ordering, ShoppingEventType.getShoppingEventById(3));
        // The shopping enum exposes exactly four server event names, so adding a constant changes
        // this count.
        assertEquals(4, ShoppingEventType.getServerEventSet().size());
    }
}
