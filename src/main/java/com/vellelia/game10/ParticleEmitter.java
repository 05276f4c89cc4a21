/*
 * Runs a fixed-size pool of particles that spawn at a set rate around a moving emitter position,
 * each with a randomized life, color, scale, gravity factor, position and velocity. start() sizes
 * the pool from duration times emission rate and usually revives one particle at once.
 * update(delta) then ages and moves live particles, records trail points, accumulates fractional
 * spawns and refills dead slots through resetParticle. setRate grows the pool when a higher rate
 * needs more slots, while reset and spawnBurst kill or revive particles directly.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.math.Vector3;
import util.MathUtil;

import java.lang.reflect.Array;

public final class ParticleEmitter {
   /**
    * Scratch vector shared by every emitter; start, resetParticle and update overwrite it, so no
    * value in it carries over between calls.
    */
   private static Vector3 tmpVector = new Vector3();
   /**
    * Number of leading color slots that take part in the weighted pick in resetParticle; it must
    * not exceed the slot count given to the constructor, or the arrays are read past their end.
    */
   int colorCount;
   public boolean animateTexture;
   public boolean projected;
   /**
    * Trail length handed to each new Particle; zero means particles keep no trail.
    */
   int trailSteps;
   /**
    * Selects how resetParticle sets a velocity: 0, 2 and 3 give a direction scaled by a random
    * speed, and any other value aims the particle at the emitter center.
    */
   public int velocityMode;
   boolean stopped;
   boolean randomDirection;
   boolean suppressInitialSpawn;
   /**
    * Fraction of a particle carried over from earlier frames, so low rates still spawn: at rate 30
    * and delta 0.016 each frame adds 0.48, giving 0.48, 0.96, then 1.44, which spawns one and
    * keeps 0.44.
    */
   private float spawnRemainder;
   private int activeCount;
   boolean useOffset;
   /**
    * Both are multiplied by 9.8 to give the start range and the end value of each particle's
    * gravity factor speedY.
    */
   float gravityMin;
   float gravityAccel;
   float minSpeed;
   float speedRange;
   float emissionRate;
   /**
    * Counts down in update unless it holds the no-limit value; once below zero, spawning stops and
    * update reports the emitter dead when no particle is left.
    */
   float durationTimer;
   /**
    * Upper bound of a particle's life in seconds and, with emissionRate, the pool size: duration 2
    * and rate 10 give 21 slots.
    */
   float duration;
   float[] spawnWeights;
   Color[] startColors;
   Color[] endColors;
   Color[] colorVariance;
   float startScale;
   float endScale;
   float scaleVariance;
   float spinVariance;
   /**
    * Number of particle slots; it stays 0 until start, so update, reset and spawnBurst touch no
    * particle before then.
    */
   int capacity;
   public Particle[] particles;
   int frameCounter;
   Vector3 position;
   Vector3 spread;
   Vector3 jitter;
   Vector3 offset;
   Vector3 velocity;
   Vector3 initialVelocity;
   Vector3 velocitySpread;
   Vector3 gravity;

   ParticleEmitter() {
      this(0, 1, 1);
   }

   /**
    * colorSlots sizes the four per-slot arrays, each slot starting with weight 1 and fresh Color
    * objects; colorCount may be smaller, so only the leading slots are picked.
    */
   ParticleEmitter(int trailSteps, int colorCount, int colorSlots) {
      this.animateTexture = false;
      this.projected = true;
      this.velocityMode = 0;
      this.stopped = false;
      this.randomDirection = true;
      this.suppressInitialSpawn = false;
      this.spawnRemainder = 0.0F;
      this.activeCount = 0;
      this.useOffset = false;
      this.gravityMin = 0.0F;
      this.gravityAccel = 0.0F;
      this.minSpeed = 0.0F;
      this.speedRange = 0.0F;
      this.emissionRate = 1.0F;
      this.durationTimer = -1000.0F;
      this.duration = 1.0F;
      this.spawnWeights = null;
      this.startColors = null;
      this.endColors = null;
      this.colorVariance = null;
      this.startScale = 1.0F;
      this.endScale = 1.0F;
      this.scaleVariance = 0.0F;
      this.spinVariance = 0.0F;
      this.capacity = 0;
      this.particles = null;
      this.frameCounter = 0;
      this.trailSteps = trailSteps;
      this.position = new Vector3(0.0F, 0.0F, 0.0F);
      this.spread = new Vector3(0.0F, 0.0F, 0.0F);
      this.jitter = new Vector3(0.0F, 0.0F, 0.0F);
      this.offset = new Vector3(0.0F, 0.0F, 0.0F);
      this.velocity = new Vector3(0.0F, 0.0F, 0.0F);
      this.initialVelocity = new Vector3(0.0F, 0.0F, 0.0F);
      this.velocitySpread = new Vector3(0.0F, 0.0F, 0.0F);
      this.gravity = new Vector3(0.0F, 0.0F, 0.0F);
      this.colorCount = colorCount;
      this.spawnWeights = new float[colorSlots];
      this.startColors = new Color[colorSlots];
      this.colorVariance = new Color[colorSlots];
      this.endColors = new Color[colorSlots];

      for(int slot = 0; slot < colorSlots; ++slot) {
         this.spawnWeights[slot] = 1.0F;
         this.startColors[slot] = new Color();
         this.colorVariance[slot] = new Color();
         this.endColors[slot] = new Color();
      }

   }

   /**
    * Discards any earlier particles and allocates capacity new ones, all dead. The
    * emitter-to-camera direction used to turn decals is taken once here from the current camera
    * and emitter positions. Unless suppressInitialSpawn is set, slot 0 is revived at once.
    */
   public final void start() {
      this.capacity = (int)((this.duration + 0.0F) * this.emissionRate) + 1;
      this.particles = null;
      this.particles = new Particle[this.capacity];
      tmpVector.x = GameContext.perspectiveCamera.position.x - this.position.x;
      tmpVector.y = GameContext.perspectiveCamera.position.y - this.position.y;
      tmpVector.z = GameContext.perspectiveCamera.position.z - this.position.z;
      tmpVector.nor();

      for(int index = 0; index < this.capacity; ++index) {
         this.particles[index] = new Particle(this.trailSteps);
         if (this.particles[index].decal != null) {
            // additive blending
            this.particles[index].decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            this.particles[index].decal.setRotation(tmpVector, GameContext.perspectiveCamera.up);
         }
      }

      if (this.capacity > 0 && !this.suppressInitialSpawn) {
         this.resetParticle(0);
      }

   }

   /**
    * Reinitializes one slot as a fresh particle. Each per-second rate (colorStep, scaleRate and
    * accelerationY) is the gap to its end value divided by life, and so is the inward velocity of
    * the last mode, so each value reaches its end as life runs out: start alpha 1, end alpha 0 and
    * life 2 give a colorStep.a of -0.5 per second.
    */
   final void resetParticle(int index) {
      this.particles[index].life = MathUtil.randomRange(DrawUtils.random, 0.0F, this.duration);
      float invLife = 1.0F / this.particles[index].life;
      float weightSum = 0.0F;

      for(int slot = 0; slot < this.colorCount; ++slot) {
         weightSum += this.spawnWeights[slot];
      }

      // weighted random pick of the color slot
      float roll = MathUtils.random(weightSum);
      float cumulative = 0.0F;
      int colorIndex = 0;

      // With weights 1 and 3 the sum is 4; a roll of 2.5 passes slot 0 at cumulative 1 and stops
      // at slot 1 at cumulative 4. Setting slot to colorCount ends the loop after the first hit,
      // and if nothing matches, as when all weights are zero, slot 0 is kept.
      for(int slot = 0; slot < this.colorCount; ++slot) {
         cumulative += this.spawnWeights[slot];
         if (roll < cumulative) {
            colorIndex = slot;
            slot = this.colorCount;
         }
      }

      // Each channel adds a random share of the slot's variance to its start value, and clamp
      // keeps the result within 0 to 1 before the steps are worked out, so the fade ends exactly
      // on the end color.
      this.particles[index].color.a = this.startColors[colorIndex].a + DrawUtils.random.nextFloat() * this.colorVariance[colorIndex].a;
      this.particles[index].color.r = this.startColors[colorIndex].r + DrawUtils.random.nextFloat() * this.colorVariance[colorIndex].r;
      this.particles[index].color.g = this.startColors[colorIndex].g + DrawUtils.random.nextFloat() * this.colorVariance[colorIndex].g;
      this.particles[index].color.b = this.startColors[colorIndex].b + DrawUtils.random.nextFloat() * this.colorVariance[colorIndex].b;
      this.particles[index].color.clamp();
      this.particles[index].colorStep.a = (this.endColors[colorIndex].a - this.particles[index].color.a) * invLife;
      this.particles[index].colorStep.r = (this.endColors[colorIndex].r - this.particles[index].color.r) * invLife;
      this.particles[index].colorStep.g = (this.endColors[colorIndex].g - this.particles[index].color.g) * invLife;
      this.particles[index].colorStep.b = (this.endColors[colorIndex].b - this.particles[index].color.b) * invLife;
      this.particles[index].scale = this.startScale + DrawUtils.random.nextFloat() * this.scaleVariance;
      this.particles[index].scaleRate = (this.endScale - this.particles[index].scale) * invLife;
      // speedY begins between 0 and gravityMin times 9.8 and moves linearly to gravityAccel times
      // 9.8 over the life; update uses it to scale the gravity vector.
      this.particles[index].speedY = MathUtil.randomRange(DrawUtils.random, 0.0F, this.gravityMin * 9.8F);
      this.particles[index].accelerationY = (this.gravityAccel * 9.8F - this.particles[index].speedY) * invLife;
      this.particles[index].position.x = this.position.x;
      this.particles[index].position.y = this.position.y;
      this.particles[index].position.z = this.position.z;
      // Without offset the spawn point lies in a box of size spread centered on the emitter; with
      // randomDirection each axis is also scaled by a component of a random unit vector, which
      // pulls points toward the center.
      if (!this.useOffset) {
         if (this.randomDirection) {
            tmpVector.setToRandomDirection().nor();
            this.particles[index].position.x += (0.5F - DrawUtils.random.nextFloat()) * this.spread.x * tmpVector.x;
            this.particles[index].position.y += (0.5F - DrawUtils.random.nextFloat()) * this.spread.y * tmpVector.y;
            this.particles[index].position.z += (0.5F - DrawUtils.random.nextFloat()) * this.spread.z * tmpVector.z;
         } else {
            this.particles[index].position.x += this.spread.x * (0.5F - DrawUtils.random.nextFloat());
            this.particles[index].position.y += this.spread.y * (0.5F - DrawUtils.random.nextFloat());
            this.particles[index].position.z += this.spread.z * (0.5F - DrawUtils.random.nextFloat());
         }
      } else {
         float spreadX;
         if (this.randomDirection) {
            tmpVector.setToRandomDirection().nor();
            spreadX = this.spread.x * (0.5F - DrawUtils.random.nextFloat());
            this.particles[index].position.x = MathUtil.lerpOffset(spreadX, this.offset.x, tmpVector.x, this.particles[index].position.x);
            spreadX = this.spread.y * (0.5F - DrawUtils.random.nextFloat());
            this.particles[index].position.y = MathUtil.lerpOffset(spreadX, this.offset.y, tmpVector.y, this.particles[index].position.y);
            spreadX = this.spread.z * (0.5F - DrawUtils.random.nextFloat());
            this.particles[index].position.z = MathUtil.lerpOffset(spreadX, this.offset.z, tmpVector.z, this.particles[index].position.z);
         } else {
            // push the spawn point outwards by the offset on each axis
            spreadX = this.spread.x * (0.5F - DrawUtils.random.nextFloat());
            float spreadY = this.spread.y * (0.5F - DrawUtils.random.nextFloat());
            float spreadZ = this.spread.z * (0.5F - DrawUtils.random.nextFloat());
            // The offset is added away from the center, so spread.x 4 and offset.x 1 put x between
            // 1 and 3 or between -3 and -1 from the emitter, leaving a gap of 2 around it.
            if (spreadX > 0.0F) {
               this.particles[index].position.x += spreadX + this.offset.x;
            } else {
               this.particles[index].position.x += spreadX - this.offset.x;
            }

            if (spreadY > 0.0F) {
               this.particles[index].position.y += spreadY + this.offset.y;
            } else {
               this.particles[index].position.y += spreadY - this.offset.y;
            }

            if (spreadZ > 0.0F) {
               this.particles[index].position.z += spreadZ + this.offset.z;
            } else {
               this.particles[index].position.z += spreadZ - this.offset.z;
            }
         }
      }

      // One factor is shared by all three axes, so jitter moves the particle along the line of the
      // jitter vector rather than within a box.
      float jitterFactor = 0.5F - DrawUtils.random.nextFloat();
      this.particles[index].position.x += jitterFactor * this.jitter.x;
      this.particles[index].position.y += jitterFactor * this.jitter.y;
      this.particles[index].position.z += jitterFactor * this.jitter.z;
      if (this.velocityMode == 0) {
         // initial velocity with random spread
         this.particles[index].velocity.x = this.initialVelocity.x;
         this.particles[index].velocity.y = this.initialVelocity.y;
         this.particles[index].velocity.z = this.initialVelocity.z;
         this.particles[index].velocity.x += (0.5F - DrawUtils.random.nextFloat()) * this.velocitySpread.x;
         this.particles[index].velocity.y += (0.5F - DrawUtils.random.nextFloat()) * this.velocitySpread.y;
         this.particles[index].velocity.z += (0.5F - DrawUtils.random.nextFloat()) * this.velocitySpread.z;
         float lengthSquared = this.particles[index].velocity.x * this.particles[index].velocity.x + this.particles[index].velocity.y * this.particles[index].velocity.y + this.particles[index].velocity.z * this.particles[index].velocity.z;
         // Normalizing is skipped for a vector already of length 1 and for a zero vector, which
         // avoids dividing by zero and leaves the velocity zero whatever the speed.
         if (lengthSquared != 0.0F && lengthSquared != 1.0F) {
            float invLength = 1.0F / (float)Math.sqrt(lengthSquared);
            this.particles[index].velocity.x *= invLength;
            this.particles[index].velocity.y *= invLength;
            this.particles[index].velocity.z *= invLength;
         }

         float speed = this.minSpeed + DrawUtils.random.nextFloat() * this.speedRange;
         this.particles[index].velocity.x *= speed;
         this.particles[index].velocity.y *= speed;
         this.particles[index].velocity.z *= speed;
      } else if (this.velocityMode == 2) {
         // outwards from the emitter center
         this.particles[index].velocity.x = this.particles[index].position.x - this.position.x;
         this.particles[index].velocity.y = this.particles[index].position.y - this.position.y;
         this.particles[index].velocity.z = this.particles[index].position.z - this.position.z;
         float lengthSquared = this.particles[index].velocity.x * this.particles[index].velocity.x + this.particles[index].velocity.y * this.particles[index].velocity.y + this.particles[index].velocity.z * this.particles[index].velocity.z;
         if (lengthSquared != 0.0F && lengthSquared != 1.0F) {
            float invLength = 1.0F / (float)Math.sqrt(lengthSquared);
            this.particles[index].velocity.x *= invLength;
            this.particles[index].velocity.y *= invLength;
            this.particles[index].velocity.z *= invLength;
         }

         float speed = this.minSpeed + DrawUtils.random.nextFloat() * this.speedRange;
         this.particles[index].velocity.x *= speed;
         this.particles[index].velocity.y *= speed;
         this.particles[index].velocity.z *= speed;
      } else if (this.velocityMode == 3) {
         // outwards from the emitter center, biased by the initial velocity
         this.particles[index].velocity.x = util.MathUtil.lerp(this.particles[index].position.x, this.position.x, 0.2F, this.initialVelocity.x);
         // y and z add the initial velocity to the outward offset before normalizing, while x is
         // built through MathUtil.lerp.
         this.particles[index].velocity.y = this.particles[index].position.y - this.position.y + this.initialVelocity.y;
         this.particles[index].velocity.z = this.particles[index].position.z - this.position.z + this.initialVelocity.z;
         float lengthSquared = this.particles[index].velocity.x * this.particles[index].velocity.x + this.particles[index].velocity.y * this.particles[index].velocity.y + this.particles[index].velocity.z * this.particles[index].velocity.z;
         if (lengthSquared != 0.0F && lengthSquared != 1.0F) {
            float invLength = 1.0F / (float)Math.sqrt(lengthSquared);
            this.particles[index].velocity.x *= invLength;
            this.particles[index].velocity.y *= invLength;
            this.particles[index].velocity.z *= invLength;
         }

         float speed = this.minSpeed + DrawUtils.random.nextFloat() * this.speedRange;
         this.particles[index].velocity.x *= speed;
         this.particles[index].velocity.y *= speed;
         this.particles[index].velocity.z *= speed;
      } else {
         // towards the emitter center, arriving at the end of the particle's life
         this.particles[index].velocity.x = this.position.x - this.particles[index].position.x;
         this.particles[index].velocity.y = this.position.y - this.particles[index].position.y;
         this.particles[index].velocity.z = this.position.z - this.particles[index].position.z;
         this.particles[index].velocity.x *= invLife;
         this.particles[index].velocity.y *= invLife;
         this.particles[index].velocity.z *= invLife;
      }

      // This expression always gives zero, so every particle starts unrotated, though it still
      // draws from DrawUtils.random; spin falls within half of spinVariance either side of zero.
      this.particles[index].rotation = (DrawUtils.random.nextFloat() - 0.5F) * 0.0F + 0.0F;
      this.particles[index].spin = (DrawUtils.random.nextFloat() - 0.5F) * this.spinVariance + 0.0F;
      // The first key frame becomes the decal texture only when animateTexture is on, but its u, v
      // and width are stored either way.
      if (this.particles[index].animation != null) {
         TextureRegion keyFrame = (TextureRegion)this.particles[index].animation.getKeyFrame(0.0F, false);
         if (this.animateTexture) {
            this.particles[index].decal.setTextureRegion(keyFrame);
         }

         this.particles[index].regionU = keyFrame.getU();
         this.particles[index].regionV = keyFrame.getV();
         this.particles[index].regionWidth = keyFrame.getU2() - keyFrame.getU();
      }

   }

   /**
    * Grows the pool when the new rate needs more slots than capacity and never shrinks it; before
    * start, with particles still null, only the rate is stored and start sizes the pool later.
    * Duration 1 and rate 50 need 51 slots, and added slots start dead.
    */
   public final void setRate(int rate) {
      int required = (int)((this.duration + 0.0F) * rate) + 1;
      if (required > this.capacity) {
         if (this.particles != null) {
            this.particles = this.enlarge(required);

            for(int index = this.capacity; index < this.particles.length; ++index) {
               this.particles[index] = new Particle(this.trailSteps);
            }

            this.capacity = required;
         }
      }

      this.emissionRate = rate;
   }

   /**
    * Makes a larger array of the same element type through reflection and copies the existing
    * particles into it, so live ones keep their state; setRate fills the new tail.
    */
   private Particle[] enlarge(int size) {
      Object grown = Array.newInstance(Particle[].class.getComponentType(), size);
      int copied = Math.min(Array.getLength(this.particles), size);
      if (copied > 0) {
         System.arraycopy(this.particles, 0, grown, 0, copied);
      }

      return (Particle[])grown;
   }

   /**
    * Advances one frame of delta seconds and returns false only once the duration timer has run
    * out and no particle is alive. Particles spawned here are reset after the movement loop, so
    * they first move on the next frame.
    */
   public final boolean update(float delta) {
      this.activeCount = 0;
      this.position.x += this.velocity.x * delta;
      this.position.y += this.velocity.y * delta;
      float screenCheck;
      // Only a projected emitter moves in z; its position is then projected through the camera
      // into a 1200 by 1920 viewport.
      if (this.projected) {
         this.position.z += this.velocity.z * delta;
         tmpVector.x = this.position.x;
         tmpVector.y = this.position.y;
         tmpVector.z = this.position.z;
         GameContext.perspectiveCamera.project(tmpVector, 0.0F, 0.0F, 1200.0F, 1920.0F);
         screenCheck = tmpVector.z;
      } else if (this.position.x > 0.0F && this.position.x < 1200.0F && this.position.y > 0.0F) {
         if (this.position.y < 1920.0F) {
            screenCheck = -1.0F;
         } else if (this.position.y == 1920.0F) {
            screenCheck = 0.0F;
         } else {
            screenCheck = 1.0F;
         }
      }

      // Cycles through 0 to 10.
      ++this.frameCounter;
      if (this.frameCounter > 10) {
         this.frameCounter = 0;
      }

      for(int index = 0; index < this.capacity; ++index) {
         // Life drops before the check, so a particle with 0.01 left and a delta of 0.016 dies
         // this frame and its slot can be refilled below.
         this.particles[index].life -= delta;
         if (this.particles[index].life > 0.0F) {
            Particle current;
            if (this.particles[index].animation != null) {
               this.particles[index].age += delta;
               TextureRegion keyFrame = (TextureRegion)this.particles[index].animation.getKeyFrame(this.particles[index].age, false);
               if (this.animateTexture) {
                  this.particles[index].decal.setTextureRegion(keyFrame);
               }

               this.particles[index].regionU = keyFrame.getU();
               this.particles[index].regionV = keyFrame.getV();
               this.particles[index].regionWidth = keyFrame.getU2() - keyFrame.getU();
            }

            if (this.particles[index].trailLength > 0) {
               // the trail is a ring buffer of past positions
               current = this.particles[index];
               // The slot is advanced and filled with the position from before this frame's move,
               // so the newest trail point lags the particle by one step.
               ++current.trailIndex;
               if (current.trailIndex >= current.trailLength) {
                  current.trailIndex = 0;
               }

               current.trail[current.trailIndex].set(current.position);
            }

            current = this.particles[index];
            // Position moves with the velocity from before this frame's gravity step; gravity is
            // the emitter's vector scaled by speedY.
            current.position.x += current.velocity.x * delta;
            current.position.y += current.velocity.y * delta;
            current.position.z += current.velocity.z * delta;
            current.velocity.x += current.speedY * delta * this.gravity.x;
            current.velocity.y += current.speedY * delta * this.gravity.y;
            current.velocity.z += current.speedY * delta * this.gravity.z;
            current.speedY += current.accelerationY * delta;
            current.color.a += current.colorStep.a * delta;
            current.color.r += current.colorStep.r * delta;
            current.color.g += current.colorStep.g * delta;
            current.color.b += current.colorStep.b * delta;
            current.scale += current.scaleRate * delta;
            current.rotation += current.spin * delta;
            ++this.activeCount;
         } else if (this.particles[index].trailLength > 0) {
            // Trail points of dead particles are pushed to Float.MAX_VALUE on every frame they
            // stay dead.
            int trailCount = this.particles[index].trail.length;

            for(int point = 0; point < trailCount; ++point) {
               this.particles[index].trail[point].set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            }
         }
      }

      float toSpawn;
      if (!this.stopped) {
         toSpawn = this.spawnRemainder + this.emissionRate * delta;
      } else {
         toSpawn = 0.0F;
      }

      // -1000 means the emitter runs without a time limit
      boolean alive = true;
      if (this.durationTimer != -1000.0F) {
         this.durationTimer -= delta;
         if (this.durationTimer < 0.0F) {
            alive = this.activeCount != 0;
            toSpawn = 0.0F;
         }
      }

      // The whole part is spawned now and the fraction is carried over; when spawning is stopped
      // or expired, toSpawn is zero, so the carried fraction is reset too.
      int spawnCount = (int)toSpawn;
      this.spawnRemainder = toSpawn - spawnCount;
      if (spawnCount > 0) {
         // Dead slots are refilled in index order; when fewer are free than spawnCount, the rest
         // are dropped rather than carried to the next frame.
         for(int index = 0; index < this.capacity; ++index) {
            if (this.particles[index].life <= 0.0F) {
               ++this.activeCount;
               this.particles[index].age = 0.0F;
               this.resetParticle(index);
               --spawnCount;
               if (spawnCount == 0) {
                  index = this.capacity;
               }
            }
         }
      }

      return alive;
   }

   /**
    * Marks every slot dead and zeroes the count; trail points are cleared only on the next update.
    */
   public final void reset() {
      for(int index = 0; index < this.capacity; ++index) {
         this.particles[index].life = 0.0F;
      }

      this.activeCount = 0;
   }

   public final int getActiveCount() {
      return this.activeCount;
   }

   /**
    * Revives up to count dead slots at once, regardless of rate, stopped and the duration timer;
    * requests beyond the free slots are dropped, and a count of zero or less does nothing.
    */
   public final void spawnBurst(int count) {
      if (count > 0) {
         for(int index = 0; index < this.capacity; ++index) {
            if (this.particles[index].life <= 0.0F) {
               ++this.activeCount;
               this.particles[index].age = 0.0F;
               this.resetParticle(index);
               --count;
               if (count == 0) {
                  index = this.capacity;
               }
            }
         }
      }

   }

   /**
    * One pool slot, free when life is at or below zero; age drives the animation frame, and trail
    * holds trailLength past positions with trailIndex at the newest.
    */
   final class Particle {
      float age;
      float life;
      Vector3 position;
      Vector3 velocity;
      float speedY;
      float accelerationY;
      float rotation;
      float spin;
      float scale;
      float scaleRate;
      Color color;
      Color colorStep;
      public Animation animation;
      public Decal decal;
      float regionU;
      float regionV;
      float regionWidth;
      int trailIndex;
      int trailLength;
      Vector3[] trail;

      Particle(int trailLength) {
         this.trailIndex = 0;
         this.animation = null;
         this.decal = null;
         this.regionU = 0.0F;
         this.regionV = 0.0F;
         this.regionWidth = 1.0F;
         this.life = 0.0F;
         this.position = new Vector3();
         this.trailLength = trailLength;
         if (trailLength > 0) {
            this.trail = new Vector3[trailLength];

            for(int point = 0; point < trailLength; ++point) {
               this.trail[point] = new Vector3();
            }
         }

         this.velocity = new Vector3();
         this.color = new Color();
         this.colorStep = new Color();
         this.rotation = 0.0F;
         this.spin = 0.0F;
      }

      /**
       * offset counts from the newest point and wraps only once, so it must lie strictly between
       * minus trailLength and trailLength: with trailLength 5 and trailIndex 1, offset -3 gives
       * -2, which wraps to 3.
       */
      public final Vector3 getTrailPoint(int offset) {
         int point = this.trailIndex + offset;
         if (point < 0) {
            point += this.trailLength;
         } else if (point >= this.trailLength) {
            point -= this.trailLength;
         }

         return this.trail[point];
      }
   }
}
