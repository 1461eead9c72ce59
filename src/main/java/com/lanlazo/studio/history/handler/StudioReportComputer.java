/*
 * Report computer that passes only the first market start time it receives to analysisor.onStart
 * and ignores every later call.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.sim.AbstractReportComputer;

import java.util.Date;

public class StudioReportComputer extends AbstractReportComputer
{
    /**
     * False until the first updateMarketStartTime call, then stays true.
     */
    private boolean firstQuotaNotify;

    public StudioReportComputer( String logDir, String... symbols )
    {
        super( logDir, symbols );
    }

    public void updateMarketStartTime( Date t )
    {
        if( ! firstQuotaNotify )
        {
            analysisor.onStart( t );
            firstQuotaNotify = true;
        }
    }
}
