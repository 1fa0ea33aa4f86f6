/*
 * Builds a group layer that owns an ordered list of child layers and forwards outline, drawing,
 * bounds and progress calls to each of them. The constructor creates every child from the
 * parameter list through psq.psq, pairs matted layers with their mattes, and then links each child
 * to a parent by matching its xoo().ubt() value against the children's xoo().jp() keys in a
 * LongSparseArray. Drawing opens either a plain canvas save or an alpha layer, clips, and draws
 * the children from last to first. Progress is rescaled through an optional time-remapping
 * animation before it reaches the children.
 */
package com.bytedance.adsdk.xoo.fh.fh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.LongSparseArray;

import com.bytedance.adsdk.xoo.nn_2;

import java.util.ArrayList;
import java.util.List;

public class xoo extends psq {
    private final List<psq> layers = new ArrayList<>();
    private final RectF layerBounds = new RectF();
    private final RectF clipBounds = new RectF();
    private final Paint saveLayerPaint = new Paint();
    private boolean clipEnabled = true;
    private com.bytedance.adsdk.xoo.psq.xoo.psq<Float, Float> timeRemappingAnimation;

    public xoo(com.bytedance.adsdk.xoo.ak drawable, jp_2 layerParams, List<jp_2> layerParamsList, nn_2 composition, Context context) {
        super(drawable, layerParams);
        com.bytedance.adsdk.xoo.fh.psq.xoo timeRemapping = layerParams.xr();
        if (timeRemapping != null) {
            this.timeRemappingAnimation = timeRemapping.psq();
            psq(this.timeRemappingAnimation);
            this.timeRemappingAnimation.psq(this);
        } else {
            this.timeRemappingAnimation = null;
        }
        // The size of composition.ubt() is only an initial capacity; the map still grows if more
        // children are added.
        LongSparseArray<psq> layerMap = new LongSparseArray<>(composition.ubt().size());

        // A layer with an ADD or INVERT matte type takes the next layer read as its matte
        psq mattedLayer = null;
        // The list is walked backwards and each kept layer is inserted at index 0, so layers keeps
        // the list's order. A layer with an ADD or INVERT matte takes the layer just before it in
        // the list as its matte, and that matte is not added to layers. Layers that come back null
        // are skipped and do not use up a pending matte.
        for (int i = layerParamsList.size() - 1; i >= 0; i--) {
            jp_2 layer = layerParamsList.get(i);
            psq layerModel = psq.psq(this, layer, drawable, composition, context);
            if (layerModel == null) {
                continue;
            }
            // Every non-null child is entered here, including ones used only as mattes, so any of
            // them can be found as a parent; a later child with the same key replaces the earlier
            // entry.
            layerMap.put(layerModel.xoo().jp(), layerModel);
            if (mattedLayer != null) {
                mattedLayer.psq(layerModel);
                mattedLayer = null;
            } else {
                layers.add(0, layerModel);
                if (layer != null) {
                    jp_2.xoo matteType = layer.jbt();
                    if (matteType != null) {
                        switch (matteType) {
                            case ADD:
                            case INVERT:
                                mattedLayer = layerModel;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Link each layer to its parent layer
        for (int i = 0; i < layerMap.size(); i++) {
            // keyAt walks the map in key order, not in list order, so parent links never depend on
            // the order of the list.
            psq layerView = layerMap.get(layerMap.keyAt(i));
            if (layerView == null) {
                continue;
            }
            psq parentLayer = layerMap.get(layerView.xoo().ubt());
            if (parentLayer != null) {
                layerView.xoo(parentLayer);
            }
        }
    }

    public void xoo(boolean clip) {
        this.clipEnabled = clip;
    }


    @Override
    public void psq(boolean outline) {
        super.psq(outline);
        for (psq layer : layers) {
            layer.psq(outline);
        }
    }

    @Override
    public void xoo(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        super.xoo(canvas, parentMatrix, parentAlpha);

        com.bytedance.adsdk.xoo.jp_2.psq("CompositionLayer#draw");
        clipBounds.set(0, 0, fh.zt(), fh.ak());
        parentMatrix.mapRect(clipBounds);

        // An alpha layer is used only when xoo_3.ak() is true, there are at least two children and
        // the alpha is below opaque; children then draw at 255 and the paint applies parentAlpha
        // once to their combined result instead of to each child.
        boolean isSaveLayer = xoo_3.ak() &&
                layers.size() > 1 &&
                parentAlpha != 255;

        if (isSaveLayer) {
            saveLayerPaint.setAlpha(parentAlpha);
            com.bytedance.adsdk.xoo.oz.oz.psq(canvas, clipBounds, saveLayerPaint);
        } else {
            canvas.save();
        }

        int childAlpha = isSaveLayer ? 255 : parentAlpha;
        // Walking from the end means the first layer in the list is drawn last and so appears on
        // top.
        for (int i = layers.size() - 1; i >= 0; i--) {
            // Short-circuit order matters: clipRect is only called when clipping is not switched
            // off for the "__container" layer and the bounds are non-empty, and a child is skipped
            // when clipRect reports an empty clip.
            if ((!clipEnabled && "__container".equals(fh.oz())) || clipBounds.isEmpty() || canvas.clipRect(clipBounds)) {
                psq layer = layers.get(i);
                layer.psq(canvas, parentMatrix, childAlpha);

            }
        }

        canvas.restore();

        com.bytedance.adsdk.xoo.jp_2.xoo("CompositionLayer#draw");
    }

    @Override
    public void psq(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.psq(outBounds, parentMatrix, applyParents);
        for (int i = layers.size() - 1; i >= 0; i--) {
            // Reset for each child so one child's rectangle never carries into the next union;
            // children are measured with psq_4 rather than parentMatrix.
            layerBounds.set(0, 0, 0, 0);
            layers.get(i).psq(layerBounds, psq_4, true);
            outBounds.union(layerBounds);
        }
    }

    /**
     * Returns the live list, so a caller that changes it also changes the draw order and which
     * children get updated.
     */
    public List<psq> jbt() {
        return layers;
    }

    @Override
    public void psq(float progress) {
        super.psq(progress);
        if (timeRemappingAnimation != null) {
            // Adding 0.01 keeps the divisor from being zero when rzj() returns 0. Example: value
            // 2, jbt() 30, offset 0, rzj() 59.99 gives (60 - 0) / 60 = 1.0.
            float divisor = xoo_3.ds().rzj() + 0.01f;
            float offset = fh.psq().oz();
            progress = (timeRemappingAnimation.nn().floatValue() * fh.psq().jbt() - offset) / divisor;
        }
        if (timeRemappingAnimation == null) {
            // Without remapping the raw progress is shifted instead. Example: 0.6 minus fh.fh() of
            // 0.2 gives 0.4, and a nonzero fh.xoo() of 2 below then makes it 0.2.
            progress -= fh.fh();
        }
        if (fh.xoo() != 0 && !"__container".equals(fh.oz())) {
            progress /= fh.xoo();
        }
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).psq(progress);
        }
    }
}
