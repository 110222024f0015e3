package http

type Handler interface{}
type Request struct{}
type Server struct{ Addr string }

func Handle(pattern string, handler Handler) {}
func HandleFunc(pattern string, handler func(*Request)) {}
func ListenAndServe(addr string, handler Handler) error { return nil }
func NewRequest(method, url string, body any) (*Request, error) { return nil, nil }
func Get(url string) {}
