package com.soldanor.sampling;

/**
 * A {@link Sampler} based on {@link SamplerBase}.
 */
public abstract class ScheduledSampler extends SamplerBase implements Sampler {
}
