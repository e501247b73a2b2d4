/*
 * Decodes image bytes into a Bitmap sized for one request. The constructor stores the requested
 * size and caps it so neither side exceeds 1280 while keeping the aspect ratio. decode then reads
 * the source bounds, derives an aspect-preserving target size, and picks a power-of-two sample
 * size. It may apply density scaling, and finally rescales if the result is still larger than the
 * target. After decoding, any bitmap over 80 MiB is halved once in each dimension.
 */
package com.bytedance.sdk.component.image.core.loader.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.core.impl.ImageManager;

/**
 * 图片解码类
 *
 * 按图片加载的参数解码，支持目标尺寸、最大尺寸、缩放类型和编码质量配置
 */
public class BitmapDecoder {

    /** 默认缩放类型 */
    public static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_INSIDE;

    /** 默认 Bitmap 配置 */
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_4444;

    /**
     * 最大边尺寸常量
     */
    private final int MAX_DIMENSION = 1280;

    /**
     * 最大bitmap字节数
     */
    private final int MAX_BYTE_COUNT = 80 * 1024 * 1024;

    /** 目标尺寸 */
    private int width;
    private int height;

/**
 * 图片缩放类型
 */
    private final ImageView.ScaleType scaleType;

/**
 * Bitmap 配置
 */
    private final Bitmap.Config config;

/**
 * 最大尺寸（0 表示不限制）
 */
    private final int maxWidth;
    /**
     * Together with maxWidth, this is used only when both are positive; zero or a negative value
     * on either side disables the max box in computeSampleSize.
     */
    private final int maxHeight;

    /**
     * width and height are assigned before scaleToMaxDimension runs, because that method
     * overwrites the fields rather than returning values.
     */
    public BitmapDecoder(int width, int height, ImageView.ScaleType scaleType, Bitmap.Config config, int maxWidth, int maxHeight) {
        this.config = config;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        scaleToMaxDimension(width, height);
    }

    /**
     * Returns a power of two taken from the larger of two ratios. scale is the smaller
     * source/target ratio, so without a max box the sampled image stays at least as large as the
     * target on both sides. Example: a 4000x3000 source with a 1000x750 target gives 4; with a max
     * box of 800x600 both max ratios are 5, and highestOneBit rounds 5 down to 4. Ratios below 1
     * cast to 0, and highestOneBit(0) is 0, which BitmapFactory treats like 1.
     */
    static int computeSampleSize(int srcWidth, int srcHeight,
                                 int dstWidth, int dstHeight,
                                 int maxWidth, int maxHeight) {
        // First compute sample size to satisfy minimum dimensions
        double scale = Math.min(
                (double) srcWidth / dstWidth,
                (double) srcHeight / dstHeight
        );

        // If max dimensions not set, return the computed sample size
        if (maxWidth <= 0 || maxHeight <= 0) {
            return Integer.highestOneBit((int) scale);
        }

        // Compute additional scale needed to fit within max dimensions
        double srcLongSide = Math.max(srcWidth, srcHeight);
        // Long side is compared with long side and short with short, so a landscape image fits a
        // portrait max box too; the larger ratio is taken.
        double dstLongSide = Math.max(maxWidth, maxHeight);
        double srcShortSide = Math.min(srcWidth, srcHeight);
        double dstShortSide = Math.min(maxWidth, maxHeight);

        double maxScale = Math.max(
                srcLongSide / dstLongSide,
                srcShortSide / dstShortSide
        );

        return Integer.highestOneBit((int) Math.max(scale, maxScale));
    }

    /**
     * 计算缩放因子
     */
    private float computeScale(int inSampleSize, int srcWidth, int srcHeight,
                                int dstWidth, int dstHeight) {
        // Ratio of the target to the sampled size, taking the larger axis. For example, 4000x3000
        // sampled by 4 is 1000x750, and a 533x400 target gives about 0.53.
        float sampledWidth = srcWidth / (float) inSampleSize;
        float sampledHeight = srcHeight / (float) inSampleSize;
        float widthScale = dstWidth / sampledWidth;
        float heightScale = dstHeight / sampledHeight;
        return Math.max(widthScale, heightScale);
    }

/**
 * 从字节数组解码 Bitmap
 *
 * @param data 图片数据
 * @return Bitmap 对象
 */
    public Bitmap decode(byte[] data, ImageManager imageManager) {
        Context context = null;
        boolean debug = false;
        if (imageManager != null) {
            context = imageManager.getContext();
            debug = imageManager.isEnabled();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap result;

        // 未指定尺寸，直接解码
        if (width == 0 && height == 0) {
            // Zero on both sides survives the constructor unchanged, so the image is decoded at
            // full size with only the preferred config applied.
            options.inPreferredConfig = config;
            // A null data array throws NullPointerException at data.length, and nothing in decode
            // catches it.
            result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            // 1. 仅获取尺寸（不分配像素内存）
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no Bitmap is
            // returned, so the return value is ignored.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;

            // 2. 计算目标尺寸
            int targetWidth = computeTargetSize(width, height, srcWidth, srcHeight);
            // Arguments are swapped so the same helper serves the height. For example, a request
            // of 800x0 on a 1600x1200 source gives width 800 and height 1200*(800/1600)=600.
            int targetHeight = computeTargetSize(height, width, srcHeight, srcWidth);

            // 3. 计算采样因子
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(srcWidth, srcHeight, targetWidth, targetHeight, maxWidth, maxHeight);

            // 4. 计算 inScaled 参数以填充目标尺寸
            float scale = computeScale(options.inSampleSize, srcWidth, srcHeight, targetWidth, targetHeight);
            // Density scaling runs only when the sampled image is still larger than the target
            // (scale below 1), a Context is available and the manager's debug flag is on.
            boolean needScale = scale > 0 && scale < 1 && context != null && debug;

            if (needScale) {
                options.inScaled = true;
                // BitmapFactory scales by inTargetDensity/inDensity, so using Integer.MAX_VALUE as
                // the base makes that ratio equal scale to within float precision, for example
                // about 0.53.
                options.inDensity = Integer.MAX_VALUE;
                options.inTargetDensity = Math.round((long) Integer.MAX_VALUE * scale);
            }

            result = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // 5. 设置正确的 density（如果使用了 inScaled）
            if (needScale && result != null) {
                // Replaces the derived target density with the display's density so drawing code
                // sees a normal screen density on the bitmap.
                result.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            }

            // 6. 最终校验：确保输出尺寸不超过目标（也确保 width/height 生效）
            if (result != null && (result.getWidth() > targetWidth || result.getHeight() > targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(result, targetWidth, targetHeight,  true);
                if (scaled != result) {
                    // createScaledBitmap can return the same object when the size already matches,
                    // so recycling is skipped in that case to keep result usable.
                    result.recycle();  // 回收旧的
                }
                result = scaled;
            }
        }

        // ========== 字节数约束 fallback（解码后检查）==========
        if (result != null && result.getByteCount() > MAX_BYTE_COUNT) {
            // 计算等比缩小尺寸（保持宽高比）
            int newWidth = result.getWidth() / 2;  // 缩小到 50%
            // Halving happens once, not in a loop. For example, a 5000x5000 ARGB_8888 bitmap of
            // about 100 MB becomes 2500x2500, about 25 MB.
            int newHeight = result.getHeight() / 2;

            // 确保尺寸有效
            if (newWidth > 0 && newHeight > 0) {
                // 创建缩小的 Bitmap（不修改原对象）
                Bitmap scaled = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);

                // 只有当 createScaledBitmap 返回新对象时，回收旧的
                if (scaled != result) {
                    result.recycle();  // 回收旧的大 Bitmap
                }

                return scaled;  // 返回缩小后的 Bitmap
            }
        }

        // Null when BitmapFactory could not decode the data.
        return result;
    }

    /**
     * 根据最大边尺寸常量缩放目标尺寸
     */
    private void scaleToMaxDimension(int width, int height) {
        // Each branch scales the other side by MAX_DIMENSION over the capped side using integer
        // division. For example, 2560x1440 gives 1280x720 and 1000x2000 gives 640x1280, and a zero
        // side stays zero.
        if (width > MAX_DIMENSION && height > MAX_DIMENSION) {
            // 宽度和高度都大于 MAX_DIMENSION，按宽高比缩放
            if (width > height) {
                // 宽度为主导
                this.width = MAX_DIMENSION;
                this.height = height * MAX_DIMENSION / width;
            } else {
                // 高度为主导
                this.width = width * MAX_DIMENSION / height;
                this.height = MAX_DIMENSION;
            }
        } else if (width > MAX_DIMENSION) {
            // 宽度大于 MAX_DIMENSION
            this.width = MAX_DIMENSION;
            this.height = height * MAX_DIMENSION / width;
        } else if (height > MAX_DIMENSION) {
            // 高度大于 MAX_DIMENSION
            this.width = width * MAX_DIMENSION / height;
            this.height = MAX_DIMENSION;
        }
        // 否则保持不变
    }

    /**
     * 计算目标尺寸（根据请求参数）
     *
     * @param reqFirst 请求的第一维（如 width）
     * @param reqSecond 请求的第二维（如 height）
     * @param srcFirst 原图的第一维（如 srcWidth）
     * @param srcSecond 原图的第二维（如 srcHeight）
     * @return 实际缩放后的目标尺寸
     */
    private static int computeTargetSize(int reqFirst, int reqSecond, int srcFirst, int srcSecond) {
        // 如果都是 0，返回原图尺寸
        if (reqFirst == 0 && reqSecond == 0) {
            return srcFirst;
        }

        // 如果第一维为 0，根据第二维的比例计算
        if (reqFirst == 0) {
            double ratio = (double) reqSecond / srcSecond;
            // The cast truncates, so fractional results round down.
            return (int) (srcFirst * ratio);
        }

        // 如果第二维为 0，保持请求值
        if (reqSecond == 0) {
            // With only the first side given, it is returned as-is; the swapped call for the other
            // side derives that side from the source ratio.
            return reqFirst;
        }

        // 都有具体值，按原图比例时第二维超出请求则按第二维缩小
        double srcRatio = (double) srcSecond / srcFirst;

        // Example: a request of 800x400 on a 1600x1200 source has a ratio of 0.75. 800*0.75=600
        // exceeds 400, so the width becomes 400/0.75=533, and the swapped call for the height
        // returns 400, giving 533x400.
        if (reqFirst * srcRatio > reqSecond) {
            return (int) (reqSecond / srcRatio);
        }
        return reqFirst;
    }

}
