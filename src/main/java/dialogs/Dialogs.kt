package dialogs

// The message and confirm dialogs are alert dialogs built the same way.
typealias MessageDialog = AlertBuilder
typealias ConfirmDialog = AlertBuilder
typealias ConfirmDialogBuilder = AlertBuilder
