package app.util2

/**
 * What SuppressionHelper.createStackTraceSink hands out.
 */
interface StackTraceSink

class StackTraceSinkImpl : StackTraceSink
