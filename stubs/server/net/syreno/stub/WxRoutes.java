/*
 * Backend stand-in (see StubServer): 午休 (noon nap, seed list "napChecks") in the shapes of 就寝 — the statistics of
 * one day per unit (getWxCount) and the nap records behind them, paged (getWxDetail), counted by JqRoutes from the
 * nap records, so each count equals the number of records its drill-down lists. The leader's note on a nap record
 * (COMMIT_JQCGNote, lsOrJq "wx") is stored by JqRoutes.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.route;

public class WxRoutes {
    static {
        route(SCHOOL + "getWxCount", r -> JqRoutes.statistics(r, "napChecks"));
        route(SCHOOL + "getWxDetail", r -> JqRoutes.details(r, "napChecks"));
    }
}
