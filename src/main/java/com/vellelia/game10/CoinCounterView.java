/*
 * Shows the player's coin balance as a right-anchored counter and animates changes to it. addCoins
 * sets a target in coinTween and a per-second rate, and each draw (directly or through update)
 * moves GameState.coins toward that target. When the target is reached, draw snaps the balance,
 * stops the tick sound and saves. setup must run before the first draw, because it computes the
 * row height, icon size and vertical positions that draw uses.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

public final class CoinCounterView
{
    float textScale;
    float lineHeightFactor;
    float lineScale;
    float gapWidth;
    float baseY;
    float rowHeight;
    float textY;
    float iconGap;
    float iconSize;
    Color valueColor;
    Color labelColor;
    /**
     * Target balance that the shown balance counts toward; it matches GameState.coins once no
     * tween is running.
     */
    private SecureNumbers.SecureLong coinTween = new SecureNumbers.SecureLong();
    /**
     * A nonzero value means a tween is running; its sign gives the direction.
     */
    private float perSecondRate = 0.0F;
    /**
     * Carries the coins not yet added between frames, so slow rates still add whole coins in time.
     */
    private float pendingFraction = 0.0F;
    private DrawUtils.Bouncer shakeEffect = new DrawUtils.Bouncer( -10.0f, 10.0f, 500.0f, 0 );

	final void addCoins( float delta, int amount )
	{
        // A tween still counting keeps its target, so the new amount adds to what is not yet shown.
        if( this.perSecondRate == 0.0F )
            this.coinTween.copyFrom( GameState.coins );
        this.coinTween.add( amount );
        // The amount is spread over delta seconds: 100 coins over 2.0 gives 50 per second.
        this.perSecondRate = amount / delta;
		this.pendingFraction = 0.0F;
		StringBuilder sb = new StringBuilder();
		sb.append( "Coin now: " );
		sb.append(  GameState.coins.get() );
		sb.append( ", Coin add: " );
		sb.append( amount );
		sb.append( ", Coin target: " );
		sb.append( this.coinTween.get() );
		sb.append( ", cps: " );
		sb.append( this.perSecondRate );
        System.out.println( "GameUI_Coins: " + sb.toString() );
		// The tick keeps looping until draw reaches the target and stops it.
		if( GameState.soundOn )
		{
			if( GameAssets.tickSound != null )
			{
				GameAssets.tickSound.loop( 0.85F, 2.0f, 0.0f );
			}
		}
	}

	final void update( float delta )
	{
		// Advances the tween and renders the counter with no vertical offset.
		this.draw( delta, 0.0F );
	}

	final void draw( float delta, float yOffset )
	{
		
		if( this.perSecondRate != 0.0F )
		{
			// At 50 per second and a 1/60 s frame, 0.83 is added, so no coin moves until the sum
			// passes 1; the cast truncates toward zero, which also works for negative rates.
			this.pendingFraction += this.perSecondRate * delta;
			int amountToAdd = (int) this.pendingFraction;
			 GameState.coins.add( amountToAdd );
			this.pendingFraction -= amountToAdd;
			// The comparison follows the rate's sign so that both gains and spends stop when they
			// reach or pass the target; the set below removes any overshoot.
			if( (this.perSecondRate > 0.0F && GameState.coins.get() >= this.coinTween.get()) || (this.perSecondRate < 0.0F && GameState.coins.get() <= this.coinTween.get()) )
			{
				 GameState.coins.set( this.coinTween.get() );
				this.perSecondRate = 0.0F;
				if( GameState.soundOn )
				{
					if( GameAssets.tickSound != null )
					{
						GameAssets.tickSound.stop();
					}
				}

				 // The finished balance is saved once, when the tween ends, rather than on every
				 // frame.
				 GameState.saveInProgress = true;
				 GameState.needsSave = true;
				 GameState.save();
			}
		}

		float shakeOffset;
		if( this.shakeEffect.hasBounces() )
		{
			shakeOffset = this.shakeEffect.update( delta );
		}
		else
		{
			shakeOffset = 0.0F;
		}

		// The font is shared, so its scale is set on every draw before measuring, and the measured
		// width sizes the panel.
		GameAssets.boldFont.getData().setScale( this.textScale * DrawUtils.getScaleX(), this.lineHeightFactor * (this.textScale * DrawUtils.getScaleX()) );
		String counterText = Long.toString(  GameState.coins.get() );
		DrawUtils.layout.setText( GameAssets.boldFont, counterText);
		GameContext.spriteBatch.setColor( 0.0F, 0.0F, 0.0F, 0.2F);
		float contentWidth = DrawUtils.layout.width + this.iconGap;
		float panelWidth = contentWidth + this.gapWidth * 3.5F * GameContext.uiScale;
		// The panel's right end is fixed at 1230, and the panel grows to the left as the number
		// gets longer.
		GameAssets.whiteFillRoundedPatch.draw( GameContext.spriteBatch, 1200.0F - panelWidth, this.baseY + yOffset, 30.0F + panelWidth, this.rowHeight );
		GameContext.spriteBatch.setColor( 1.0F, 1.0F, 1.0F, 1.0F);

		// The shake offset moves only the icon and text, never the panel.
		GameContext.spriteBatch.draw( GameAssets.coinTexture, 1200.0F + shakeOffset - this.iconGap - this.gapWidth * GameContext.uiScale , this.textY + yOffset, this.iconGap, this.iconSize );

		GameAssets.boldFont.setColor( this.valueColor );
		// The number is drawn twice with right alignment: first in valueColor, 2 units right and 2
		// down, then in labelColor on top at the exact position.
		GameAssets.boldFont.draw( GameContext.spriteBatch, counterText, 2.0F + 1200.0F + shakeOffset - this.iconGap - this.gapWidth * 2.0F * GameContext.uiScale, this.baseY + yOffset + this.rowHeight * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0f, Align.right, false );

		GameAssets.boldFont.setColor( this.labelColor );
		GameAssets.boldFont.draw( GameContext.spriteBatch, counterText, 1200.0F + shakeOffset - this.iconGap - this.gapWidth * 2.0F * GameContext.uiScale, this.baseY + yOffset + this.rowHeight * 0.5F + DrawUtils.layout.height * 0.5F, 0.0f, Align.right, false );
	}

	final void setup( float topY, Color valueColor, Color labelColor )
	{
		this.baseY = topY;
		this.lineScale = 1.95F;
		this.textScale = 1.0F;
		this.lineHeightFactor = 0.94F;
		this.gapWidth = 12.0F;
		this.valueColor = valueColor;
		this.labelColor = labelColor;
		GameAssets.boldFont.getData().setScale( this.textScale * DrawUtils.getScaleX(), this.lineHeightFactor * (this.textScale * DrawUtils.getScaleX()) );
		// The height of a capital letter at the current scale sets the row height (1.95 times that
		// height).
		DrawUtils.layout.setText( GameAssets.boldFont, "W");
		this.rowHeight = DrawUtils.layout.height * this.lineScale;
		// Moves the row down so that it hangs below topY.
		this.baseY -= this.rowHeight;
		this.iconSize = 0.9F * this.rowHeight;
		this.iconGap = GameContext.uiScale * this.iconSize;
		// Centres the icon vertically in the row.
		this.textY = this.baseY + this.rowHeight * 0.5F - this.iconSize * 0.5F;
	}

	final void triggerShake()
	{
		this.shakeEffect.restart( 8 );
	}
}
