/*
 * Holds the start state of nine coins that burst from a point, each with a random direction and
 * speed, together with the fixed destination near the coin counter's right edge and the listener
 * to notify.
 */
package com.vellelia.game10;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public final class CoinScatter
{
    int index;
    Rectangle[] hitBoxes;
    Vector2[] velocities;
    float originX;
    float originY;
    float targetX;
    float targetY;
    MissionRewardListener parent;
    float alpha;

	CoinScatter( float startX, float startY, float targetY, MissionRewardListener listener )
	{
		this.index = 0;
		this.hitBoxes = new Rectangle[ 9 ];
        this.velocities = new Vector2[ 9 ];
		for( int i = 0; i < 9 ; i++ )
		{
			// Each box is 70 units on a side around the start point; only the width is scaled by
			// uiScale.
			this.hitBoxes[ i ] = new Rectangle( startX - 35.0f * GameContext.uiScale, startY - 35.0f, 70.0f * GameContext.uiScale, 70.0f );
            this.velocities[ i ] = new Vector2();
            this.velocities[ i ].setToRandomDirection();
            // nextInt(5) gives five speed steps, 0.4 to 1.6, so after the scaling below each speed
            // is 200, 350, 500, 650 or 800.
            this.velocities[ i ].scl( 0.4f + DrawUtils.random.nextInt( 5 ) * 0.3f );
            this.velocities[ i ].scl( 500.0f );
		}

		this.originX = startX;
		this.originY = startY;
		this.targetX = 1200.0f - 30.0f;
		this.targetY = targetY;
		this.parent = listener;
		this.alpha = 1.0f;
	}
}
