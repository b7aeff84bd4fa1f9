/*
 * Three constants, Input, Output and FullPipeline, with no fields or methods.
 */
package t3.eldanex.gui.aggregation;

enum PipelineViewMode {
   Input,
   Output,
   FullPipeline;
}
