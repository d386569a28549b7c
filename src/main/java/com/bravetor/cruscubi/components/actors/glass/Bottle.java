/*
 * Draws a progress bottle: the glass, the water shown up to the current level, a curved divider at
 * the surface and a ring on top. setProgress stores a target, and act moves the shown level toward
 * it at one unit per second. Each draw first updates a pixel mask, copying water pixels into rows
 * that are newly below the level or erasing rows above it, and then uploads the mask to a texture.
 * The mask and divider math treat the level as running from 0 (empty) to 1 (full).
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bottle extends Actor {
	private float oldProgress = 0f;
	private float progress = 0f;
	private float newProgress = 0f;
	private final float progressChangeSpeed = 1f;
	private final float dividerBottomD = 14f;

	private TextureRegion glass;
	private TextureRegion ring;
	private TextureRegion divider;

	private int waterRegionX;
	private int waterRegionY;
	private Pixmap waterMask;
	private Texture waterResult;
	private Pixmap waterSource;

	public Bottle() {
		TextureRegion water = Regions.region("progress_body_filled");
		glass = Regions.region("progress_body");
		ring = Regions.region("progress_ring");
		divider = Regions.region("progress_divider");
		waterRegionX = water.getRegionX();
		waterRegionY = water.getRegionY();
		height(water.getRegionHeight()).width(water.getRegionWidth());
		waterMask = new Pixmap(water.getRegionWidth(), water.getRegionHeight(), Pixmap.Format.RGBA8888);
		waterResult = new Texture(waterMask);
		TextureData textureData = water.getTexture().getTextureData();
		// consumePixmap needs prepared data and returns the whole texture's pixels, which is why
		// reads add the region offsets.
		if (!textureData.isPrepared()) {
			textureData.prepare();
		}
		waterSource = water.getTexture().getTextureData().consumePixmap();
		// With blending off, drawn pixels replace mask pixels, so transparent fills really erase.
		waterMask.setBlending(Pixmap.Blending.None);
	}

	public void setProgress(float newProgress) {
		this.newProgress = newProgress;
	}

	public float getProgress() {
		// Returns the target, not the animated level.
		return newProgress;
	}

	@Override
	public void act(float delta) {
		if (progress != newProgress) {
			float newDelta;
			// Steps toward the target without overshooting: progress 0.45, target 0.5 and delta
			// 0.1 give a step of 0.1, which is clamped to 0.05 and lands exactly on 0.5.
			float d = progress - newProgress;
			if (d > 0) {
				newDelta = delta * -progressChangeSpeed;
				if (newDelta < -d) {
					newDelta = -d;
				}
			} else {
				newDelta = delta * progressChangeSpeed;
				if (newDelta > -d) {
					newDelta = -d;
				}
			}
			progress += newDelta;
		}
	}

	@Override
	protected void drawElse() {
		applyMask();
		// This is half the ring-to-glass width difference at stage scale. Glass, water and divider
		// are inset by it, while the ring is drawn at the stage position and enlarged by twice
		// this amount.
		float dimensionCorrection = (ring.getRegionWidth() - glass.getRegionWidth()) * getStageScaleX() / 2;
		// The mask has already been updated, so skipping a draw when off stage or nearly
		// transparent leaves it current.
		if (
				getBatch() == null ||
						getStageAlpha() <= 0.01 ||
						getStageX() + getStageWidth() + dimensionCorrection < 0 ||
						getStageY() + getStageHeight() + dimensionCorrection < 0 ||
						getStageX() - dimensionCorrection > Q.stageWidth() ||
						getStageY() - dimensionCorrection > Q.stageHeight()) {
			return;
		}
		getBatch().setColor(1, 1, 1, getStageAlpha());
		getBatch().draw(glass, getStageX() + dimensionCorrection, getStageY() + dimensionCorrection, getStageWidth
				(), getStageHeight());
		getBatch().draw(waterResult, getStageX() + dimensionCorrection, getStageY() + dimensionCorrection,
				getStageWidth(), getStageHeight());
		float dividerBottom = getStageY() + progress * getStageHeight() - getStageScaleY() * dividerBottomD +
				dimensionCorrection;
		float dividerWidth = (getStageWidth() + dimensionCorrection * 2) * calculateDividerWidthMultiplier(progress);
		getBatch().draw(divider,
				getStageX() + dimensionCorrection + (getStageWidth() - dividerWidth) / 2,
				dividerBottom,
				dividerWidth,
				divider.getRegionHeight() * getStageScaleY());
		getBatch().draw(ring, getStageX(), getStageY(),
				getStageWidth() + dimensionCorrection * 2,
				getStageHeight() + dimensionCorrection * 2);
	}

	private void applyMask() {
		if (oldProgress > progress) {
			clear(progress);
		} else if (oldProgress < progress) {
			fillRectangle(oldProgress, progress);
		}
		oldProgress = progress;
	}

	private void fillRectangle(float first, float last) {
		float a = first > last ? last : first;
		float b = first > last ? first : last;
		waterMask.setColor(new Color(1, 1, 1, 1));
		for (int i = 0; i < waterMask.getWidth(); i++) {
			// Pixmap rows count down from the top, so with height 100, a = 0.2 and b = 0.5, rows
			// 80 down to 50 are copied.
			for (int j = (int) (waterMask.getHeight() * (1 - a)); j >= waterMask.getHeight() * (1 - b); j--) {
				waterMask.drawPixel(i, j, waterSource.getPixel(waterRegionX + i, waterRegionY + j));
			}
		}
		waterResult.draw(waterMask, 0, 0);
	}

	private void clear() {
		waterMask.setColor(new Color(1, 1, 1, 0));
		waterMask.fill();
		waterResult.draw(waterMask, 0, 0);
	}

	private void clear(float progress) {
		waterMask.setColor(new Color(1, 1, 1, 0));
		// Erases the rows from the top down to the level; height 100 at progress 0.3 clears rows 0
		// to 69.
		waterMask.fillRectangle(0, 0, waterMask.getWidth(), (int) (waterMask.getHeight() * (1 - progress)));
		waterResult.draw(waterMask, 0, 0);
	}

	private float calculateDividerWidthMultiplier(float progress) {
		float v = progress < .5f ? .5f - progress : progress - .5f;
		// Gives the chord width of a unit-diameter circle at that height: 1 at half fill, 0 when
		// empty or full, and 0.8 at progress 0.2.
		return (float) Math.sqrt(.25f - v * v) * 2;
	}
}
