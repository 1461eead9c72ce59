/*
 * Identity reducer: every value is written back under its own key, so reports that share a key are
 * all kept.
 */
package com.lanlazo.studio.sim.hadoop;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;

public class StrategyReducer extends Reducer<Text, Text, Text, Text> {

    @Override
    public void reduce(Text key, Iterable<Text> value, Context context) throws IOException, InterruptedException {
        for (Iterator<Text> it = value.iterator(); it
        		.hasNext();) {
        	Text val = it.next();                
        	context.write(key, val);
        }
    }
}
