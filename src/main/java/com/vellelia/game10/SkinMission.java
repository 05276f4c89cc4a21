/*
 * Tracks one skin-unlock mission. setMode picks which game counter is measured and sets the
 * target. update copies that counter into progress and marks done once progress reaches the
 * target, while markDone marks it directly. While done is not zero, update skips recomputing until
 * setMode resets it.
 */
package com.vellelia.game10;

public final class SkinMission
{
    int unlockedBy = 0;
    SecureNumbers.SecureLong progress = new SecureNumbers.SecureLong();
    SecureNumbers.SecureInt target = new SecureNumbers.SecureInt();
    SecureNumbers.SecureInt done = new SecureNumbers.SecureInt();
    int mode = -1;

	public final void markDone()
	{
		this.done.set(0x15);
		this.done.add(-20);
	}

	public final boolean update( boolean includeBest)
	{
		boolean changed = true;
		int previousDone = this.done.get();
		if ( this.done.isZero() )
		{
			if (this.mode == 0)
			{
				GameState.daysCount.get();
				// With no win and at most two deaths, the day counts are taken one lower: a
				// daysCount of 3 gives progress 2.
				if( GameContext.winCount <= 0 && GameContext.deathCount <= 2 )
				{
					this.progress.set(GameState.daysCount.get() - 1);
				}
				else
				{
					this.progress.set(GameState.daysCount.get());
				}
			}
			else if (this.mode == 1)
			{
				if( GameContext.winCount <= 0 && GameContext.deathCount <= 2 )
				{
					this.progress.set(GameState.daysInRow.get() - 1);
				}
				else
				{
					this.progress.set(GameState.daysInRow.get());
				}
			}
			else if (this.mode == 2)
			{
				this.progress.set(GameState.stage.get());
			}
			else if (this.mode == 3)
			{
				// Here the same condition works the other way: runCount as it is, and runCount + 1
				// otherwise.
				if (GameContext.winCount <= 0 && GameContext.deathCount <= 2)
				{
					this.progress.set(GameState.runCount);
				}
				else
				{
					this.progress.set(GameState.runCount + 1);
				}
			}
			else if (this.mode == 4)
			{
				if (includeBest)
				{
					this.progress.set(Math.max(GameState.score.get() , GameState.bestScore.get()));
				}
				else
				{
					this.progress.set(GameState.score.get());
				}
			}
			else if (this.mode == 5)
			{
				this.progress.set(GameState.winStreak.get());
			}

			if( this.target.get() <= this.progress.get() )
			{
				this.done.set( 0x15 );
				this.done.add( -20 );
			}
		}

		// changed is true only when this call moved done, so an already finished mission returns
		// false.
		if( previousDone == this.done.get() )
		{
			changed = false;
		}

		return changed;
	}

	public final void setMode( int newMode, int offset)
	{
		this.mode = newMode;
		this.progress.set( 0x4A );
		this.progress.add( -0x4A );
        this.target.set( 0x15 + 0x1A - offset );
		this.done.reset();
	}
}
