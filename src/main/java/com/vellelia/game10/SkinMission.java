package com.vellelia.game10;

public final class SkinMission
{
    int counter = 0;
    SecureNumbers.SecureLong valueTarget = new SecureNumbers.SecureLong();
    SecureNumbers.SecureInt cooldownTimer = new SecureNumbers.SecureInt();
    SecureNumbers.SecureInt actionTimer = new SecureNumbers.SecureInt();
    int mode = -1;

	public final void resetActionTimer()
	{
		this.actionTimer.set(0x15);
		this.actionTimer.add(-20);
	}

	public final boolean update( boolean includeBest)
	{
		boolean oob = true;
		int previousTimer = this.actionTimer.get();
		if ( this.actionTimer.isZero() )
		{
			if (this.mode == 0)
			{
				GameState.daysCount.get();
				if( GameContext.winCount <= 0 && GameContext.deathCount <= 2 )
				{
					this.valueTarget.set(GameState.daysCount.get() - 1);
				}
				else
				{
					this.valueTarget.set(GameState.daysCount.get());
				}
			}
			else if (this.mode == 1)
			{
				if( GameContext.winCount <= 0 && GameContext.deathCount <= 2 )
				{
					this.valueTarget.set(GameState.daysInRow.get() - 1);
				}
				else
				{
					this.valueTarget.set(GameState.daysInRow.get());
				}
			}
			else if (this.mode == 2)
			{
				this.valueTarget.set(GameState.stage.get());
			}
			else if (this.mode == 3)
			{
				if (GameContext.winCount <= 0 && GameContext.deathCount <= 2)
				{
					this.valueTarget.set(GameState.runCount);
				}
				else
				{
					this.valueTarget.set(GameState.runCount + 1);
				}
			}
			else if (this.mode == 4)
			{
				if (includeBest)
				{
					this.valueTarget.set(Math.max(GameState.score.get() , GameState.bestScore.get()));
				}
				else
				{
					this.valueTarget.set(GameState.score.get());
				}
			}
			else if (this.mode == 5)
			{
				this.valueTarget.set(GameState.winStreak.get());
			}

			if( this.cooldownTimer.get() <= this.valueTarget.get() )
			{
				this.actionTimer.set( 0x15 );
				this.actionTimer.add( -20 );
			}
		}

		if( previousTimer == this.actionTimer.get() )
		{
			oob = false;
		}

		return oob;
	}

	public final void setMode( int newMode, int offset)
	{
		this.mode = newMode;
		this.valueTarget.set( 0x4A );
		this.valueTarget.add( -0x4A );
        this.cooldownTimer.set( 0x15 + 0x1A - offset );
		this.actionTimer.reset();
	}
}
