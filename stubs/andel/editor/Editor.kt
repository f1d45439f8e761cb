// Stand-in for the host editor's API: an editor over a copy of a document, as enter handlers see it.
package andel.editor

import andel.operation.Operation
import andel.text.Text
import fleet.ast.AST

data class CaretPosition(val offset: Long)

data class Caret(val offset: Long) {
  fun move(position: CaretPosition) = Caret(position.offset)
}

/** Text and tree of the editor; each edit reparses the tree through its `adjust`. */
class TransientDocument(var text: Text, var ast: AST<*>?) {
  fun edit(operation: Operation) {
    val newText = operation.apply(text)
    ast = ast?.adjust(text, newText, operation)
    text = newText
  }
}

/** Carets stay where they are on edits; handlers move them. */
class TransientEditor(val document: TransientDocument, var carets: List<Caret>) {
  val currentCaret: Caret get() = carets.first()
}

fun TransientEditor.moveCarets(carets: List<Caret>) {
  this.carets = carets
}
