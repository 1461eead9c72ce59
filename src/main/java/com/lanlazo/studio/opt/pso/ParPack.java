/*
 * A particle: the position data from PosPack, a per-parameter integer velocity that PSOImpl.move
 * reads and replaces on each iteration, and a finished flag.
 */
package com.lanlazo.studio.opt.pso;

import java.util.ArrayList;
import java.util.List;

public class ParPack extends PosPack {

	// 粒子运动速度
	private List<Integer> velocity = new ArrayList<>();
	private boolean finished;
	
	public ParPack() {
	}

	public void setVeloc(List<Integer> velocity) {
		this.velocity = velocity;
	}

	public List<Integer> getVeloc() {
		return velocity;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	
}
