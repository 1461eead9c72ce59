/*
 * Common entry point through which each handler takes one log line, its prefix tokens and the
 * shared context.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

public interface StudioLogHandler
{
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception;
}
